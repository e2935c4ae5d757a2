package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a path that names no known repository to the one that should be used instead, or null.
 */
@FunctionalInterface
public interface PathMapper {
	@Nullable
	Path map(@NotNull Path path);
}
