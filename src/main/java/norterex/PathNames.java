package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathNames {
	private PathNames() {
	}

	/**
	 * The last name of the path; empty for a root directory.
	 */
	@NotNull
	public static String getName(@NotNull Path path) {
		final Path name = path.getFileName();
		return name != null ? name.toString() : "";
	}

	@NotNull
	public static String getFullName(@NotNull Path path) {
		return path.toAbsolutePath().toString();
	}

	@NotNull
	public static File toFile(@NotNull Path path) {
		return path.toFile();
	}
}
