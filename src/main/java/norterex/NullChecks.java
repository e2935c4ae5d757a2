package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Null checks of the AI code: a null here is a programming error.
 */
public final class NullChecks {
	private NullChecks() {
	}

	public static <T> @NotNull T requireNonNull(@Nullable T value) {
		return Checks.notNull(value);
	}
}
