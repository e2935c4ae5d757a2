package norterex;

/**
 * The part of one line that an inner-line change covers. offset is the line's index relative to
 * the block start, in the same numbering as the change's lines.
 */
final class InnerlineSpan {
    private final TextRange change;
    private final int offset;
    private final int begin;
    private final int end;

    InnerlineSpan(TextRange change, int offset, int lineLength) {
        this.change = change;
        this.offset = offset;
        this.begin = offset == change.getLine() ? change.getColumn() : 0;
        this.end = offset == change.getEndLine() ? change.getEndColumn() : lineLength;
    }

    int begin() {
        return begin;
    }

    int end() {
        return end;
    }

    int offset() {
        return offset;
    }

    LineRange lineRange() {
        return new LineRange(change.getLine(), change.getEndLine(), change.getColumn(), change.getEndColumn());
    }

    TextRange getSpan() {
        return change;
    }
}
