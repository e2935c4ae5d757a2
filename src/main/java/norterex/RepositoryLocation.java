package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where a repository's working tree lies.
 */
public interface RepositoryLocation {
	@NotNull
	Path getPath();
}
