package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Group operations of the repository tree.
 */
public final class RepositoryService {
	private final RepositoryGroups groups;

	public RepositoryService(@NotNull RepositoryGroups groups) {
		this.groups = groups;
	}

	@NotNull
	public GroupStore getGroupStore() {
		return groups;
	}

	/**
	 * Moves the repositories and groups among the nodes to the top level.
	 */
	public void ungroup(@NotNull Set<? extends GroupNode> nodes) {
		final Set<Repository> repositories = new HashSet<>();
		final Set<RepositoryGroup> groupSet = new HashSet<>();
		for (GroupNode node : nodes) {
			if (node instanceof Repository repository) {
				repositories.add(repository);
			}
			else {
				groupSet.add((RepositoryGroup) node);
			}
		}
		groups.moveToGroup(repositories, groupSet, null);
	}
}
