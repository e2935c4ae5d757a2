package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens and closes repositories: marks them in the tree, keeps the recently used list, and hands
 * the opened ones to the views.
 */
public final class RepositoryOpenModel implements RepositoryOpener {
	private final RepositoryGroups groups;
	private final SelectionHolder shown;

	public RepositoryOpenModel(@NotNull RepositoryGroups groups, @NotNull SelectionHolder shown) {
		this.groups = groups;
		this.shown = shown;
	}

	@NotNull
	public GroupStore getRepositoryTree() {
		return groups;
	}

	public void setOpen(@NotNull Set<Repository> repositories, boolean open) {
		setOpenState(repositories, open, false);
	}

	/**
	 * Opened repositories become the shown ones unless busy; closed ones stop being shown.
	 */
	public void setOpenState(@NotNull Set<Repository> repositories, boolean open, boolean busy) {
		groups.setRepositoriesOpen(repositories, open);
		if (repositories.isEmpty()) {
			return;
		}
		if (open) {
			groups.markRecentlyUsed(repositories);
			if (!busy) {
				shown.setSelected(repositories);
			}
		}
		else {
			final Set<Repository> remaining = shown.getSelected();
			remaining.removeAll(repositories);
			shown.setSelected(remaining);
		}
	}

	@Override
	public void open(@NotNull RepositoryLocation location, @Nullable Path subPath) {
		setOpenState(Collections.singleton(groups.findOrAddRepository(location.getPath(), null)), true, false);
	}
}
