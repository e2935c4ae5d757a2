package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a path still holds a repository; Repository.update uses it.
 */
@FunctionalInterface
public interface RepositoryFilter {
	boolean isRepository(@NotNull Path path);
}
