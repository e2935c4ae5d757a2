package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The state of the working tree the log shows above HEAD: the HEAD commit, how many files are
 * changed and a blocking status (index conflicts, a merge or rebase in progress) or null.
 */
record WorkingTreeInfo(@Nullable CommitId headId, int changedFiles, @Nullable Status status) {
	boolean isChanged() {
		return changedFiles > 0;
	}
}
