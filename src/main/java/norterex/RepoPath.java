package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside a repository, relative to its working tree, with '/' as separator ("" for the root).
 */
public final class RepoPath {
	private final String path;

	public RepoPath(@NotNull String path) {
		this.path = path;
	}

	@NotNull
	public String getDisplayString() {
		return path.isEmpty() ? "/" : path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RepoPath other && Objects.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}
