package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node taking part in a commit move, with the drag it belongs to (its repository and the
 * branch that is rewritten).
 */
final class RefHolder {
	private final GraphNode node;
	private final DropContext context;

	RefHolder(@NotNull GraphNode node, @NotNull DropContext context) {
		this.node = node;
		this.context = context;
	}

	@NotNull DropContext getContext() {
		return context;
	}

	@Nullable CommitHandle getCommit() {
		CommitId id = node.getCommitId();
		return id != null ? new CommitHandle(id) : null;
	}

	@Override
	public String toString() {
		return String.valueOf(node.getCommitId());
	}
}
