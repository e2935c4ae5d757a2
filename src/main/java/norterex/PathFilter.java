package norterex;

/**
 * Restricts the log to commits that change a path.
 */
record PathFilter(String path) {
}
