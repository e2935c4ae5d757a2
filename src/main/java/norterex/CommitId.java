/*
 * Wraps a JGit object id as the log graph's commit key, taking equality, hashing and text from the
 * wrapped id, so two instances for the same hash are equal keys.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * The id of a commit of the log graph.
 */
public final class CommitId {
	private final org.eclipse.jgit.lib.ObjectId id;

	private CommitId(@NotNull AnyObjectId id) {
		this.id = id.toObjectId();
	}

	public static @NotNull CommitId of(@NotNull AnyObjectId id) {
		return new CommitId(id);
	}

	public static @NotNull CommitId of(@NotNull String hex) {
		return new CommitId(org.eclipse.jgit.lib.ObjectId.fromString(hex));
	}

	public @NotNull String asString() {
		return id.name();
	}

	public @NotNull org.eclipse.jgit.lib.ObjectId toObjectId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// The pattern match also rejects null and other types, so equals is false for them.
		return obj instanceof CommitId other && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.name();
	}
}
