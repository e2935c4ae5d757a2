/*
 * Offers one target group, or the top level when target is null, as a menu item for moving a
 * group. It is enabled only when the move would not put the group into itself or below itself.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Move To menu item for one selected group; disabled for the group itself and the groups below it.
 */
final class MoveToGroupItem extends UiAction {
	private final GroupMenuBuilder builder;
	@Nullable
	private final RepositoryGroup target;
	private final RepositoryGroup group;

	MoveToGroupItem(@NotNull GroupMenuBuilder builder, @Nullable RepositoryGroup target, @NotNull RepositoryGroup group) {
		super(target != null ? GroupMenuBuilder.describeGroup(target, builder.groupStore) : "Top Level");
		this.builder = builder;
		this.target = target;
		this.group = group;
	}

	@Override
	protected boolean checkEnabled() {
		return target != group && (target == null || !builder.groupStore.getGroupPath(target).contains(group));
	}

	@Override
	protected void perform() {
		// No repositories move, only this group.
		builder.groupStore.moveToGroup(Collections.emptySet(), Collections.singleton(group), target);
	}
}
