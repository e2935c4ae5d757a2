package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered list of configuration entries, stored as a YAML sequence of mappings.
 */
public final class ConfigSection {
	private final List<ConfigEntry> entries = new ArrayList<>();

	/**
	 * A copy, so callers may add or remove entries while they iterate.
	 */
	@NotNull
	public List<ConfigEntry> getEntries() {
		return new ArrayList<>(entries);
	}

	/**
	 * Appends the entry unless it is already here.
	 */
	public void addEntry(@NotNull ConfigEntry entry) {
		if (!entries.contains(entry)) {
			entries.add(entry);
		}
	}

	public void removeEntry(@NotNull ConfigEntry entry) {
		entries.remove(entry);
	}

	@NotNull
	List<Map<String, Object>> toYaml() {
		final List<Map<String, Object>> list = new ArrayList<>();
		for (ConfigEntry entry : entries) {
			list.add(entry.toYaml());
		}
		return list;
	}
}
