package norterex;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref shown in the log: a local or remote branch, a tag, HEAD or another ref, with the commit it
 * points to. Refs are equal by full name.
 */
public final class Ref {
	public static final Ref HEAD = new Ref(Constants.HEAD, null, null);

	private final @NotNull String fullName;
	private final @Nullable CommitId commitId;
	private final @Nullable String target;

	public Ref(@NotNull String fullName, @Nullable CommitId commitId, @Nullable String target) {
		this.fullName = fullName;
		this.commitId = commitId;
		this.target = target;
	}

	public static boolean isLocal(@Nullable Ref ref) {
		return ref != null && ref.fullName.startsWith(Constants.R_HEADS);
	}

	public @NotNull String getFullName() {
		return fullName;
	}

	/**
	 * The short name: "main", "origin/main", "v1.0"; other refs keep their full name.
	 */
	public @NotNull String getName() {
		for (String prefix : new String[]{Constants.R_HEADS, Constants.R_REMOTES, Constants.R_TAGS}) {
			if (fullName.startsWith(prefix)) {
				return fullName.substring(prefix.length());
			}
		}
		return fullName;
	}

	public @NotNull String getDisplayName() {
		return target != null ? getName() + " -> " + Ref.shortName(target) : getName();
	}

	public @Nullable CommitId getCommitId() {
		return commitId;
	}

	/**
	 * The full name of the ref a symbolic ref points to, or null.
	 */
	public @Nullable String getTarget() {
		return target;
	}

	public @Nullable RefType getType() {
		if (isLocal(this)) {
			return RefType.LOCAL;
		}
		if (fullName.startsWith(Constants.R_REMOTES)) {
			return RefType.REMOTE;
		}
		if (fullName.startsWith(Constants.R_TAGS)) {
			return RefType.TAG;
		}
		return null;
	}

	public boolean isHead() {
		return fullName.equals(Constants.HEAD);
	}

	/**
	 * A ref is valid when it points to a commit; the HEAD marker is not.
	 */
	public boolean isValid() {
		return commitId != null;
	}

	static @NotNull String shortName(@NotNull String fullName) {
		return new Ref(fullName, null, null).getName();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Ref other && fullName.equals(other.fullName);
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
