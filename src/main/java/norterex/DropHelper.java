package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a dragged ref label or HEAD marker carries: the ref (none for HEAD, which stands for
 * the checked out branch), the commit it points at and its line.
 */
final class DropHelper {
	private final @Nullable CommitId commitId;
	private final @Nullable Ref ref;
	private final BranchRef branchRef;

	private DropHelper(@Nullable CommitId commitId, @Nullable Ref ref, @NotNull BranchRef branchRef) {
		this.commitId = commitId;
		this.ref = ref;
		this.branchRef = branchRef;
	}

	static @NotNull DropHelper forRef(@NotNull CommitId commitId, @NotNull Ref ref, @NotNull BranchRef branchRef) {
		return new DropHelper(commitId, ref, branchRef);
	}

	static @NotNull DropHelper forHead(@NotNull BranchRef branchRef) {
		return new DropHelper(null, null, branchRef);
	}

	boolean isHead() {
		return ref == null;
	}

	@Nullable Ref getRef() {
		return ref;
	}

	@Nullable CommitId getCommitId() {
		return commitId;
	}

	@NotNull BranchRef getBranchRef() {
		return branchRef;
	}

	@Override
	public String toString() {
		return isHead() ? "HEAD" : String.valueOf(ref);
	}
}
