package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories and groups selected in the repository tree at one moment.
 */
public final class TreeSelection {
	private final Set<Repository> repositories;
	private final Set<RepositoryGroup> groups;
	private final GroupStore store;

	public TreeSelection(@NotNull Set<Repository> repositories, @NotNull Set<RepositoryGroup> groups, @NotNull GroupStore store) {
		this.repositories = Collections.unmodifiableSet(new HashSet<>(repositories));
		this.groups = Collections.unmodifiableSet(new HashSet<>(groups));
		this.store = store;
	}

	@NotNull
	@SuppressWarnings("rawtypes")
	public Set getSelectedRepositories() {
		return repositories;
	}

	@NotNull
	@SuppressWarnings("rawtypes")
	public Set getSelectedGroups() {
		return groups;
	}

	public int getRepositoryCount() {
		return repositories.size();
	}

	public int getNonRepositoryCount() {
		return groups.size();
	}

	public int getSize() {
		return repositories.size() + groups.size();
	}

	/**
	 * Whether a selected repository lies in a group.
	 */
	public boolean isInGroup() {
		for (GroupNode repository : repositories) {
			if (store.getParentGroup(repository) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The group holding a selected group, or null when every selected group is at the top level.
	 */
	@Nullable
	public RepositoryGroup getParentGroup() {
		for (RepositoryGroup group : groups) {
			final RepositoryGroup parent = store.getParentGroup(group);
			if (parent != null) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * The selected repositories and groups that lie in a group.
	 */
	@NotNull
	public Set<GroupNode> collectGrouped(@NotNull GroupStore groupStore) {
		final Set<GroupNode> result = new HashSet<>();
		for (GroupNode node : repositories) {
			if (groupStore.getParentGroup(node) != null) {
				result.add(node);
			}
		}
		for (GroupNode node : groups) {
			if (groupStore.getParentGroup(node) != null) {
				result.add(node);
			}
		}
		return result;
	}
}
