package norterex;

/**
 * How a moved node is placed relative to its target.
 */
public enum MovePlacement {
	/** Into the group the target names. */
	INTO
}
