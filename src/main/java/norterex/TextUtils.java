/*
 * Static text helpers: literal replacement of every occurrence of a string, counting one
 * character, and zero-padded upper-case hex.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextUtils {
	private TextUtils() {
	}

	@NotNull
	public static String replace(@NotNull String text, @NotNull String search, @NotNull String replacement) {
		// String.replace treats search literally, not as a regular expression.
		return text.replace(search, replacement);
	}

	public static int countChar(@NotNull CharSequence text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Appends the value as upper-case hex, padded with zeros to the given width.
	 */
	public static void appendHex(int value, int width, @NotNull StringBuilder sb) {
		final String hex = Integer.toHexString(value).toUpperCase();
		// A hex string already wider than width is appended whole; e.g. 255 with width 4 gives
		// "00FF", and -1 gives "FFFFFFFF" because toHexString reads it as unsigned.
		sb.append("0".repeat(Math.max(0, width - hex.length()))).append(hex);
	}
}
