package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Move To menu item: moves the selected repositories and groups into one group (null: the top level).
 */
final class GroupMoveItem extends UiAction {
	@Nullable
	private final RepositoryGroup target;
	private final SetPair selection;
	private final GroupStore store;

	GroupMoveItem(@Nullable RepositoryGroup target, @NotNull SetPair selection, @NotNull GroupStore store) {
		super(target != null ? GroupMenuBuilder.describeGroup(target, store) : "Top Level");
		this.target = target;
		this.selection = selection;
		this.store = store;
	}

	@Override
	protected void perform() {
		store.moveToGroup(selection.first, selection.second, target);
	}
}
