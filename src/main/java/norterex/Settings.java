package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The program-wide settings: how paths are shown, and the configuration stores that are saved
 * together when the program ends.
 */
public final class Settings {
	private static final Settings INSTANCE = new Settings();

	private final List<ConfigStore> stores = new ArrayList<>();

	private Settings() {
	}

	@NotNull
	public static Settings getInstance() {
		return INSTANCE;
	}

	/**
	 * The absolute path, with the user's home directory shown as "~".
	 */
	@NotNull
	public String getDisplayName(@NotNull Path path) {
		final Path absolute = path.toAbsolutePath().normalize();
		final Path home = Path.of(System.getProperty("user.home")).toAbsolutePath().normalize();
		if (absolute.startsWith(home) && !absolute.equals(home) && home.getNameCount() > 0) {
			return "~/" + home.relativize(absolute).toString().replace('\\', '/');
		}
		return absolute.toString();
	}

	/**
	 * Whether dropping commits onto an ancestor in the log offers advanced operations too.
	 */
	public boolean isAdvancedOnAncestors() {
		return new OfferAdvancedOpsOnAncestorsProp().getValue();
	}

	synchronized void addStore(@NotNull ConfigStore store) {
		if (!stores.contains(store)) {
			stores.add(store);
		}
	}

	/**
	 * Saves every store whose content changed, including changes made outside a write lock.
	 */
	public synchronized void flush() {
		for (ConfigStore store : stores) {
			store.save();
		}
	}
}
