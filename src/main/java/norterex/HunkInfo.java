package norterex;

/**
 * A hunk in the unified pane's lines: its left lines [leftStart, rightStart), followed by its
 * right lines [rightStart, rightEnd).
 */
interface HunkInfo {
    int leftStart();

    int rightStart();

    int rightEnd();

    default int start(boolean left) {
        return left ? leftStart() : rightStart();
    }

    default int end(boolean left) {
        return left ? rightStart() : rightEnd();
    }
}
