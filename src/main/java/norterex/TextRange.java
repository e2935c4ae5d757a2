package norterex;

/**
 * An inner-line change on one side of a block: lines relative to the block's first line on that
 * side, start column inclusive, end column exclusive. Its counterpart is the same change on the
 * other side. A start or end position is a range of its own whose line and column are that point.
 */
final class TextRange {
    private final int line;
    private final int column;
    private final int endLine;
    private final int endColumn;
    private TextRange counterpart;
    private boolean valid = true;

    TextRange(int line, int column, int endLine, int endColumn) {
        this.line = line;
        this.column = column;
        this.endLine = endLine;
        this.endColumn = endColumn;
    }

    static void pair(TextRange a, TextRange b) {
        a.counterpart = b;
        b.counterpart = a;
    }

    TextRange getRange() {
        return this;
    }

    TextRange getStart() {
        return new TextRange(line, column, line, column);
    }

    TextRange getEnd() {
        return new TextRange(endLine, endColumn, endLine, endColumn);
    }

    TextRange getCounterpart() {
        return counterpart;
    }

    int getLine() {
        return line;
    }

    int getColumn() {
        return column;
    }

    int getEndLine() {
        return endLine;
    }

    int getEndColumn() {
        return endColumn;
    }

    /**
     * Marks the change as stale after its text was edited; it is still shown but no longer applied.
     */
    void invalidate() {
        valid = false;
        if (counterpart != null) {
            counterpart.valid = false;
        }
    }

    boolean isValid() {
        return valid;
    }
}
