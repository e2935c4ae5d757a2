package norterex;

/**
 * One of the two side editors of a diff, left or right.
 */
public enum EditorSide implements Side, Pane {
    LEFT,
    RIGHT;

    public static EditorSide fromFlag(boolean isLeft) {
        return isLeft ? LEFT : RIGHT;
    }

    @Override
    public boolean isLeft() {
        return this == LEFT;
    }

    public EditorSide opposite() {
        return isLeft() ? RIGHT : LEFT;
    }

    @Override
    public Pane getOpposite() {
        return opposite();
    }
}
