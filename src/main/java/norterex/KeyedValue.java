package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A constant identified by a key string.
 */
public class KeyedValue {
	private final @NotNull String key;

	protected KeyedValue(@NotNull String key) {
		this.key = key;
	}

	public @NotNull String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return key;
	}
}
