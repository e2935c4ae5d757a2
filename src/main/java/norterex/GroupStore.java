package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The groups of the repository tree, as the group menus and dialogs see them. RepositoryGroups
 * implements it; the names the menus use lead to its own methods.
 */
public interface GroupStore {
	List<RepositoryGroup> getGroupsSorted(Comparator<RepositoryGroup> comparator);

	@NotNull
	List<RepositoryGroup> getGroupPath(@NotNull GroupNode node);

	@NotNull
	Set<RepositoryGroup> getSubgroups(@Nullable RepositoryGroup group);

	@Nullable
	RepositoryGroup getParentGroup(@NotNull GroupNode node);

	@NotNull
	RepositoryGroup addGroup(String name, @Nullable RepositoryGroup parent);

	void moveToGroup(Set<Repository> repositories, Set<RepositoryGroup> groups, @Nullable RepositoryGroup group);

	void runWriteLocked(Runnable task);

	Set<Repository> getRepositoriesIn(@Nullable RepositoryGroup group);

	/** The enclosing groups, outermost first. */
	@NotNull
	default List<RepositoryGroup> getAncestors(@NotNull RepositoryGroup group) {
		return getGroupPath(group);
	}

	@NotNull
	default Set<RepositoryGroup> getChildGroups(@Nullable RepositoryGroup group) {
		return getSubgroups(group);
	}

	@Nullable
	default RepositoryGroup getGroupOf(@NotNull GroupMember member) {
		return getParentGroup(member);
	}

	/**
	 * The repositories of the group and of all groups below it (a fresh set).
	 */
	@NotNull
	default Set<Repository> getRepositories(@NotNull RepositoryGroup group) {
		final Set<Repository> result = getRepositoriesIn(group);
		for (RepositoryGroup subgroup : getSubgroups(group)) {
			result.addAll(getRepositories(subgroup));
		}
		return result;
	}
}
