/*
 * Carries either a commit or a failure message. Success is decided only by the message being
 * absent, so a success may carry a null commit.
 */
package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of a repository operation: the new commit on success, the reason on failure.
 */
final class Result {
	private final @Nullable ObjectId commit;
	private final @Nullable String message;

	private Result(@Nullable ObjectId commit, @Nullable String message) {
		this.commit = commit;
		this.message = message;
	}

	static @NotNull Result ok(@Nullable ObjectId commit) {
		return new Result(commit, null);
	}

	static @NotNull Result failed(@NotNull String message) {
		return new Result(null, message);
	}

	boolean isOk() {
		return message == null;
	}

	@Nullable String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// A success without a commit prints as "ok null".
		return isOk() ? "ok " + commit : "failed: " + message;
	}
}
