package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Comparisons that tolerate null: null sorts before any value.
 */
public final class Comparisons {
	private Comparisons() {
	}

	public static <T extends Comparable<? super T>> int compare(@Nullable T a, @Nullable T b) {
		return compareNullSafe(a, b);
	}

	/**
	 * Nulls first; two values that are not comparable count as equal.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int compareNullSafe(@Nullable Object a, @Nullable Object b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		return a instanceof Comparable c ? c.compareTo(b) : 0;
	}
}
