package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out the item actions of the repository tree on RepositoryGroups: rename, remove and
 * refresh.
 */
public final class RepositoryActions {
	private final RepositoryGroups groups;
	private final WindowContext window;
	private final RepositoryFilter filter;
	private final RepositoryViewContext context;

	public RepositoryActions(@NotNull RepositoryGroups groups, @NotNull WindowContext window, @NotNull RepositoryFilter filter, @NotNull RepositoryViewContext context) {
		this.groups = groups;
		this.window = window;
		this.filter = filter;
		this.context = context;
	}

	/**
	 * Asks for a new name of the repository or group and renames it.
	 */
	public void handleEntry(@Nullable RepositoryEntry entry) {
		if (entry == null) {
			return;
		}
		SimpleDialog.askText("sgRepositoryRename", "Enter the new name", "The name is shown in the repository tree.", window,
				"Rename", "Name", entry.getName(), "Rename", name -> groups.renameNode(entry, name));
	}

	/**
	 * Closes the open repositories, then removes the repositories and groups from the tree; removed
	 * repositories stop being shown.
	 */
	public void handleEntries(@NotNull Set<Repository> repositories, @NotNull Set<RepositoryGroup> groupSet, @NotNull SelectionHolder target) {
		context.runCommand(() -> {
			groups.setRepositoriesOpen(repositories, false);
			groups.removeRepositoriesAndGroups(repositories, groupSet);
		});
		final Set<Repository> shown = target.getSelected();
		shown.retainAll(groups.getRepositories());
		target.setSelected(shown);
	}

	/**
	 * Checks again whether the repositories exist, and marks them recently used.
	 */
	public void handleRepositories(@NotNull Set<Repository> repositories) {
		context.runCommand(() -> groups.updateRepositories(repositories, filter, true));
	}

	/**
	 * Told of the repositories the action would now work on: keeps their state current.
	 */
	public void updateRepositories(@NotNull UiAction action, @NotNull Set<Repository> repositories) {
		groups.updateRepositories(repositories, filter, false);
	}
}
