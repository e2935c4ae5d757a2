/*
 * Stores one YAML mapping node as an ordered key-to-object map whose getters return a value of the
 * asked kind, or the default when the stored value is of another kind. findSection turns a nested
 * list of mappings into a ConfigSection when it is first asked for and puts it in place of the raw
 * list, and toYaml turns sections back into lists of maps for dumping. readYaml replaces the whole
 * content with a parsed map and drops null keys and null values.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One node of a YAML configuration: a mapping whose values are scalars, lists of strings or
 * sections (lists of entries). Entries are compared by identity.
 */
public class ConfigEntry {
	/**
	 * Insertion order is kept, so toYaml writes keys in the order they were read or first set.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();

	@Nullable
	public String getString(@NotNull String key, @Nullable String def) {
		final Object value = values.get(key);
		// Sections and lists give def instead of their toString, while numbers and booleans come
		// back as text, so 42 becomes "42".
		return value == null || value instanceof ConfigSection || value instanceof List ? def : String.valueOf(value);
	}

	public void setString(@NotNull String key, @Nullable String value) {
		// A null value removes the key, so a later getString returns the caller's default.
		if (value == null) {
			values.remove(key);
		}
		else {
			values.put(key, value);
		}
	}

	public boolean getBoolean(@NotNull String key, boolean def) {
		final Object value = values.get(key);
		if (value instanceof Boolean b) {
			return b;
		}
		// Boolean.parseBoolean gives true only for "true" in any case, so "yes" gives false rather
		// than def.
		return value instanceof String s ? Boolean.parseBoolean(s) : def;
	}

	public void removeChild(@NotNull String key) {
		values.remove(key);
	}

	/**
	 * The section stored under key, or null when there is none.
	 */
	@Nullable
	public ConfigSection findSection(@NotNull String key) {
		final Object value = values.get(key);
		if (value instanceof ConfigSection section) {
			return section;
		}
		// A list holding any non-mapping item gives null; an empty list passes allMatch and
		// becomes an empty section.
		if (!(value instanceof List<?> list) || !list.stream().allMatch(item -> item instanceof Map)) {
			return null;
		}
		final ConfigSection section = new ConfigSection();
		for (Object item : list) {
			section.addEntry(fromYaml((Map<?, ?>) item));
		}
		// The section is cached under the key, so later calls return the same object and edits to
		// it reach toYaml.
		values.put(key, section);
		return section;
	}

	@NotNull
	public ConfigSection getOrCreateSection(@NotNull String key) {
		// Any other kind of value under the key, such as a string, is overwritten by the new empty
		// section.
		ConfigSection section = findSection(key);
		if (section == null) {
			section = new ConfigSection();
			values.put(key, section);
		}
		return section;
	}

	@NotNull
	List<String> getList(@NotNull String key) {
		final List<String> result = new ArrayList<>();
		if (values.get(key) instanceof List<?> list) {
			for (Object item : list) {
				// Mapping and null items are skipped; a key already turned into a ConfigSection is
				// not a List, so it yields an empty result.
				if (item != null && !(item instanceof Map)) {
					result.add(String.valueOf(item));
				}
			}
		}
		return result;
	}

	void putList(@NotNull String key, @NotNull Collection<?> items) {
		final List<String> list = new ArrayList<>();
		for (Object item : items) {
			// Every item is stored as its string form, so 3 becomes "3".
			list.add(String.valueOf(item));
		}
		values.put(key, list);
	}

	@NotNull
	Map<String, Object> toYaml() {
		final Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			final Object value = entry.getValue();
			// Only ConfigSection values are converted; all other values, lists included, are put
			// in as they are stored.
			map.put(entry.getKey(), value instanceof ConfigSection section ? section.toYaml() : value);
		}
		return map;
	}

	@NotNull
	static ConfigEntry fromYaml(@NotNull Map<?, ?> map) {
		final ConfigEntry entry = new ConfigEntry();
		entry.readYaml(map);
		return entry;
	}

	void readYaml(@NotNull Map<?, ?> map) {
		// Clearing first means that keys absent from the given map are removed.
		values.clear();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				values.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}
}
