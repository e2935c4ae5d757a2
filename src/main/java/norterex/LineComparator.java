package norterex;

import org.jetbrains.annotations.Nullable;

/** Compares two changed lines within the line. */
public interface LineComparator
{
	/**
	 * Returns the changed column ranges of both lines (line endings excluded), as flat arrays of
	 * begin and end pairs: index 0 for the left line, 1 for the right; null when the lines differ
	 * too much to show inner-line changes.
	 */
	@Nullable
	int[][] compare( String left, String right );
}
