package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a repository in the window.
 */
public interface RepositoryOpener {
	/**
	 * @param subPath a path inside the repository to show, or null
	 */
	void open(@NotNull RepositoryLocation location, @Nullable Path subPath);
}
