package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A known repository: its working tree and name, kept in a configuration entry ("name", "path"),
 * whether it is open in the window, and whether its path still holds a repository.
 */
public final class Repository implements RepositoryItem, RepositoryEntry, RepositoryLocation {
	private final ConfigEntry entry;
	private final Path path;
	private boolean markedOpen;
	private boolean missing;

	private Repository(@NotNull ConfigEntry entry, @NotNull Path path) {
		this.entry = entry;
		this.path = path;
	}

	@NotNull
	public static Repository create(@NotNull String name, @NotNull Path file, @NotNull ConfigSection section) {
		final ConfigEntry entry = new ConfigEntry();
		entry.setString("name", name);
		entry.setString("path", file.toAbsolutePath().normalize().toString());
		section.addEntry(entry);
		return new Repository(entry, file.toAbsolutePath().normalize());
	}

	/**
	 * The repository an entry stands for, or null when the entry is no repository.
	 */
	@Nullable
	public static Repository fromEntry(@NotNull ConfigEntry entry) {
		final String path = entry.getString("path", null);
		if (path == null || entry.findSection("children") != null) {
			return null;
		}
		return new Repository(entry, Path.of(path).toAbsolutePath().normalize());
	}

	/**
	 * A repository for a working tree that the tree need not know, e.g. the one a view shows.
	 */
	@NotNull
	public static Repository forPath(@NotNull Path workTree) {
		final ConfigEntry entry = new ConfigEntry();
		entry.setString("path", workTree.toString());
		return new Repository(entry, workTree.toAbsolutePath().normalize());
	}

	@Override
	@NotNull
	public String getName() {
		return entry.getString("name", PathNames.getName(path));
	}

	@Override
	public void setName(@NotNull String name) {
		entry.setString("name", name);
	}

	@Override
	@NotNull
	public Path getPath() {
		return path;
	}

	/**
	 * The path as the configuration stores it.
	 */
	@NotNull
	public Path getStoredPath() {
		return Path.of(entry.getString("path", path.toString()));
	}

	@NotNull
	public ConfigEntry getEntry() {
		return entry;
	}

	public boolean isOpen() {
		return markedOpen;
	}

	public boolean isMarkedOpen() {
		return markedOpen;
	}

	public void setMarkedOpen(boolean open) {
		markedOpen = open;
	}

	public boolean isMissing() {
		return missing;
	}

	public boolean isInScope(@NotNull RepositoryScope scope) {
		return scope.contains(this);
	}

	/**
	 * Checks again whether the path holds a repository.
	 *
	 * @return whether that changed
	 */
	public boolean update(@NotNull RepositoryFilter filter, boolean updateRecentlyUsed) {
		final boolean nowMissing = !filter.isRepository(path);
		if (nowMissing == missing) {
			return false;
		}
		missing = nowMissing;
		return true;
	}

	@NotNull
	public Settings getSettings() {
		return Settings.getInstance();
	}

	@Override
	public String toString() {
		return getName();
	}
}
