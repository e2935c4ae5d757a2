package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where dropped objects go: the target commit, the ref dropped onto (if any), the target's
 * line, and whether the drop only moves the drag's own ref.
 */
final class MoveParams {
	private final CommitId commitId;
	private final @Nullable Ref targetRef;
	private final BranchRef branchRef;
	private final boolean moveOnly;

	MoveParams(@NotNull CommitId commitId, @Nullable Ref targetRef, @NotNull BranchRef branchRef, boolean moveOnly) {
		this.commitId = commitId;
		this.targetRef = targetRef;
		this.branchRef = branchRef;
		this.moveOnly = moveOnly;
	}

	@NotNull CommitId getCommitId() {
		return commitId;
	}

	@Nullable Ref getTargetRef() {
		return targetRef;
	}

	@NotNull BranchRef getBranchRef() {
		return branchRef;
	}

	boolean isMoveOnly() {
		return moveOnly;
	}
}
