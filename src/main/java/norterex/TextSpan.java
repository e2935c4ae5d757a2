package norterex;

/**
 * Columns [start, end) of a line that are highlighted as an inner-line change.
 */
final class TextSpan {
    final int start;
    final int end;

    TextSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
