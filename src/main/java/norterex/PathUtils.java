package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtils {
	private PathUtils() {
	}

	/**
	 * The path of file inside root, or null when file does not lie in root.
	 */
	@Nullable
	public static RepoPath getRelativePath(@NotNull Path root, @NotNull Path file) {
		final Path normalizedRoot = root.toAbsolutePath().normalize();
		final Path normalizedFile = file.toAbsolutePath().normalize();
		if (!normalizedFile.startsWith(normalizedRoot)) {
			return null;
		}
		return new RepoPath(normalizedRoot.relativize(normalizedFile).toString().replace('\\', '/'));
	}
}
