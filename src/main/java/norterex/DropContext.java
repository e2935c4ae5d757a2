package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One drag in the log: its repository, the drop mode, the ref the drag acts on (the dragged
 * ref, else the checked out branch) and the commit that ref points at.
 */
final class DropContext implements DragSource {
	private final org.eclipse.jgit.lib.Repository gitRepository;
	private final DropMode mode;
	private final @Nullable Ref targetRef;
	private final @Nullable CommitId dropCommitId;

	DropContext(@NotNull org.eclipse.jgit.lib.Repository gitRepository, @NotNull DropMode mode, @Nullable Ref targetRef, @Nullable CommitId dropCommitId) {
		this.gitRepository = gitRepository;
		this.mode = mode;
		this.targetRef = targetRef;
		this.dropCommitId = dropCommitId;
	}

	@Override
	public @NotNull org.eclipse.jgit.lib.Repository getGitRepository() {
		return gitRepository;
	}

	@NotNull DropMode getMode() {
		return mode;
	}

	@Nullable Ref getTargetRef() {
		return targetRef;
	}

	@Nullable CommitId getDropCommitId() {
		return dropCommitId;
	}
}
