package norterex;

/**
 * The side of a diff session that a layout, a marker or a range matcher belongs to.
 */
public interface Side {
    boolean isLeft();
}
