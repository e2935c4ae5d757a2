package norterex;

/**
 * The most commits the log reads.
 */
record CommitLimit(int max) {
	static CommitLimit of(int max) {
		return new CommitLimit(max);
	}
}
