package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The commit the layout starts with when no start commit is given.
 */
record FocusInfo(@Nullable CommitId commitId) {
	@Nullable CommitId getCommitId() {
		return commitId;
	}
}
