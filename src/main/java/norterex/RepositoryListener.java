package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Hears of changes of the repository tree.
 */
public interface RepositoryListener {
	void nodeAdded(@NotNull GroupNode node);

	/**
	 * @param childNodes the surviving nodes that moved up a level because their group was removed
	 */
	void nodesRemoved(@NotNull Set<Repository> repositories, @NotNull Collection<RepositoryGroup> groups, @NotNull Set<Object> childNodes);

	void nodeChanged(@NotNull GroupNode node);

	void repositoriesUpdated(@NotNull Set<Repository> repositories);

	void openStateChanged(@NotNull Repository repository, boolean open);
}
