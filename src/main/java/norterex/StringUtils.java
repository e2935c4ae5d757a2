/*
 * Static string helpers: a substring that clips its bounds to the string instead of throwing, and
 * hex encoding of a byte array through java.util.HexFormat.
 */
package norterex;

import java.util.HexFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtils {
  private StringUtils() {
  }

  /**
   * Like String.substring, but the bounds are clipped to the string, and null gives "".
   */
  public static @NotNull String substring(@Nullable String value, int start, int end) {
    if (value == null) {
      return "";
    }
    int to = Math.min(end, value.length());
    // Start is clamped into 0..to; e.g. "abc" with start -2 and end 10 gives from 0 and to 3, so
    // the whole "abc".
    int from = Math.min(Math.max(start, 0), to);
    return value.substring(from, to);
  }

  public static @NotNull String toHex(byte @NotNull [] bytes, boolean upperCase) {
    HexFormat format = HexFormat.of();
    // HexFormat.of() writes lower-case digits with no delimiter between bytes.
    return (upperCase ? format.withUpperCase() : format).formatHex(bytes);
  }
}
