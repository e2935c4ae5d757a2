package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Reads tuning values from Java system properties (-Dkey=value).
 */
final class SystemProps {
	private SystemProps() {
	}

	static @Nullable String getString(String key, @Nullable String def) {
		return System.getProperty(key, def);
	}

	/**
	 * A value that is missing, not a number or outside min..max yields def.
	 */
	static int getInt(String key, int min, int max, int def) {
		String value = System.getProperty(key);
		if (value == null) {
			return def;
		}
		try {
			int i = Integer.parseInt(value.trim());
			return i >= min && i <= max ? i : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
