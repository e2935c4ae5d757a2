package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Formats a directory for display, the user's home shortened to "~".
 */
public final class PathFormatter {
	private PathFormatter() {
	}

	@NotNull
	public static String format(@NotNull Path path) {
		return Settings.getInstance().getDisplayName(path);
	}
}
