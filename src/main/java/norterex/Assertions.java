package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks of the diff code: a failed check is a programming error.
 */
public final class Assertions {
	private Assertions() {
	}

	public static void assertTrue(boolean condition) {
		Checks.check(condition);
	}

	public static <T> @NotNull T assertNotNull(@Nullable T value) {
		return Checks.notNull(value);
	}

	public static void check(boolean condition) {
		Checks.check(condition);
	}

	public static void checkWithMessage(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException("Check failed: " + message);
		}
	}
}
