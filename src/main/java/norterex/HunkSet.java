package norterex;

import java.util.List;

/**
 * The hunks of a diff (LineRanges, sorted) with the comparison options they were computed with:
 * the DiffItems that LineReplacement knows under this name.
 */
final class HunkSet extends DiffItems {
    HunkSet(List<LineRange> items, CompareOptions context) {
        super(items, context);
    }
}
