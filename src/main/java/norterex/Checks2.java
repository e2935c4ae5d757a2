package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks of the log: a failed check is a programming error.
 */
public final class Checks2 {
	private Checks2() {
	}

	public static void check(boolean condition) {
		Checks.check(condition);
	}

	public static <T> @NotNull T notNull(@Nullable T value) {
		return Checks.notNull(value);
	}

	public static <T> @NotNull T require(@Nullable T value) {
		return Checks.notNull(value);
	}
}
