package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A commit of the log handed to a repository operation.
 */
final class CommitHandle {
	private final CommitId id;

	CommitHandle(@NotNull CommitId id) {
		this.id = id;
	}

	@NotNull ObjectId toObjectId() {
		return ObjectId.fromString(id.asString());
	}

	@Override
	public String toString() {
		return id.asString();
	}
}
