package norterex;

/**
 * A hunk of the unified pane, as its markers and hunk buttons see it.
 */
final class DiffHunk implements HunkInfo {
    private final int leftStart;
    private final int rightStart;
    private final int rightEnd;

    DiffHunk(int leftStart, int rightStart, int rightEnd) {
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }

    @Override
    public int leftStart() {
        return leftStart;
    }

    @Override
    public int rightStart() {
        return rightStart;
    }

    @Override
    public int rightEnd() {
        return rightEnd;
    }

    int getFirstLine() {
        return leftStart;
    }

    int getLastLine() {
        return rightEnd - 1;
    }
}
