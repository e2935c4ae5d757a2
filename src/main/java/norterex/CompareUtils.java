/*
 * Static wrappers over Long.compare and Integer.compare that return a negative, zero or positive
 * result, avoiding the overflow that subtracting the values could cause.
 */
package norterex;

/**
 * Three-way comparison of primitive values.
 */
public final class CompareUtils {
	private CompareUtils() {
	}

	public static int compareLongs(long a, long b) {
		return Long.compare(a, b);
	}

	public static int compareInts(int a, int b) {
		return Integer.compare(a, b);
	}
}
