package norterex;

/**
 * The pane of a diff document whose lines are edited.
 */
public interface Pane extends Side {
    Pane getOpposite();
}
