package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class FilePaths {
	private FilePaths() {
	}

	@NotNull
	public static String toPathString(@NotNull File file) {
		return file.getAbsolutePath();
	}
}
