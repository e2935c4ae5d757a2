package norterex;

/**
 * Where a store keeps its file.
 */
public enum StoreLocation {
	/** In the user's configuration directory, written back on every change. */
	USER
}
