package norterex;

/**
 * Four numbers: as a hunk, the first and last line (inclusive) on the left and on the right, a
 * side without lines ending one before it starts; as the range of an inner-line change, its start
 * and end line and its start and end column (end column exclusive).
 */
final class LineRange implements LineBlock {
    private final int leftStart;
    private final int leftEnd;
    private final int rightStart;
    private final int rightEnd;

    LineRange(int leftStart, int leftEnd, int rightStart, int rightEnd) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }

    int getLeftStart() {
        return leftStart;
    }

    int getLeftEnd() {
        return leftEnd;
    }

    int getRightStart() {
        return rightStart;
    }

    int getRightEnd() {
        return rightEnd;
    }

    int startOf(Pane side) {
        return side.isLeft() ? leftStart : rightStart;
    }

    int endOf(Pane side) {
        return side.isLeft() ? leftEnd : rightEnd;
    }

    @Override
    public int getStartLine(DiffSide side) {
        return side.isLeft() ? leftStart : rightStart;
    }

    @Override
    public int getEndLine(DiffSide side) {
        return side.isLeft() ? leftEnd : rightEnd;
    }

    @Override
    public int getLineCount(DiffSide side) {
        return getEndLine(side) - getStartLine(side) + 1;
    }

    int startLine() {
        return leftStart;
    }

    int endLine() {
        return leftEnd;
    }

    int startColumn() {
        return rightStart;
    }

    int endColumn() {
        return rightEnd;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineRange r && r.leftStart == leftStart && r.leftEnd == leftEnd && r.rightStart == rightStart && r.rightEnd == rightEnd;
    }

    @Override
    public int hashCode() {
        return ((leftStart * 31 + leftEnd) * 31 + rightStart) * 31 + rightEnd;
    }

    @Override
    public String toString() {
        return leftStart + ".." + leftEnd + "/" + rightStart + ".." + rightEnd;
    }
}
