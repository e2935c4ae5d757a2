package norterex;

/**
 * The text range of an inner-line change in pane coordinates: end line and end offset exclusive.
 */
final class InnerlineRange {
    final Object startLine;
    final Object startOffset;
    final Object endLine;
    final Object endOffset;

    InnerlineRange(int startLine, int startOffset, int endLine, int endOffset) {
        this.startLine = startLine;
        this.startOffset = startOffset;
        this.endLine = endLine;
        this.endOffset = endOffset;
    }
}
