package norterex;

/**
 * When a context action is told about its context.
 */
public enum UpdateMode {
	/** On every change of the context, through contextChanged(). */
	changing
}
