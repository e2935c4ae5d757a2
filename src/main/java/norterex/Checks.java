/*
 * Static guards that turn a broken internal assumption, a false condition or an unexpected null,
 * into an IllegalStateException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks: a failed check is a programming error.
 */
public final class Checks {
	private Checks() {
	}

	public static void check(boolean condition) {
		if (!condition) {
			throw new IllegalStateException("Check failed");
		}
	}

	public static <T> @NotNull T check(@Nullable T value) {
		return notNull(value);
	}

	public static <T> @NotNull T notNull(@Nullable T value) {
		if (value == null) {
			throw new IllegalStateException("Unexpected null");
		}
		return value;
	}

	/**
	 * Both bounds are inclusive: inRange(1, 3, 3) is true, inRange(1, 4, 3) false.
	 */
	public static boolean inRange(int min, int value, int max) {
		return min <= value && value <= max;
	}
}
