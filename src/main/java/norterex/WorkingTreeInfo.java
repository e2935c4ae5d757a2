package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The state of the working tree the log shows above HEAD: the HEAD commit, whether files are
 * changed and whether the index has conflicts.
 */
record WorkingTreeInfo(@Nullable CommitId headId, int changedFiles, boolean conflicts) {
	boolean isChanged() {
		return changedFiles > 0;
	}
}
