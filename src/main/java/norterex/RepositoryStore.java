package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The store of known repositories and their groups.
 */
public interface RepositoryStore extends GroupStore {
	/**
	 * Names a local path by the repository it belongs to, for messages.
	 */
	@NotNull
	String describePath(@NotNull Path localPath, @NotNull RepoPath path);
}
