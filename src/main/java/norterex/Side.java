package norterex;

/**
 * The side of a diff session that a layout, a marker, a range matcher or a line mask belongs to.
 */
public interface Side {
    Side LEFT = EditorSide.LEFT;
    Side RIGHT = EditorSide.RIGHT;

    boolean isLeft();
}
