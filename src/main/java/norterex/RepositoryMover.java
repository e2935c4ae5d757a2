package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves a repository or group to a place named by a path of group names.
 */
public final class RepositoryMover {
	private final RepositoryGroups groups;

	public RepositoryMover(@NotNull RepositoryGroups groups) {
		this.groups = groups;
	}

	/**
	 * Moves the entry to the first target that can be resolved.
	 *
	 * @param copy         must be false: the tree holds each repository once
	 * @param createGroups whether groups missing along the target path are created
	 * @param dryRun       only tells whether a target can be resolved
	 * @param onMoved      run after the move, or null
	 * @return whether a target was found
	 */
	public boolean moveRepository(@NotNull RepositoryEntry entry, @NotNull List<MoveTarget> targets, boolean copy, boolean createGroups, boolean dryRun, @Nullable Runnable onMoved) {
		Checks.check(!copy);
		for (MoveTarget target : targets) {
			RepositoryGroup group = null;
			boolean found = true;
			for (String name : target.path().groupNames()) {
				final RepositoryGroup child = findChild(group, name);
				if (child == null && (!createGroups || dryRun)) {
					found = false;
					break;
				}
				group = child != null ? child : groups.addGroup(name, group);
			}
			if (!found) {
				continue;
			}
			if (dryRun) {
				return true;
			}
			if (entry instanceof Repository repository) {
				groups.moveRepository(repository, group);
			}
			else {
				groups.moveGroup((RepositoryGroup) entry, group);
			}
			if (onMoved != null) {
				onMoved.run();
			}
			return true;
		}
		return false;
	}

	@Nullable
	private RepositoryGroup findChild(@Nullable RepositoryGroup parent, @NotNull String name) {
		for (RepositoryGroup group : groups.getSubgroups(parent)) {
			if (group.getName().equals(name)) {
				return group;
			}
		}
		return null;
	}
}
