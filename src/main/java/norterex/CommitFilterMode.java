package norterex;

/**
 * DEFAULT shows every commit read.
 */
enum CommitFilterMode {
	DEFAULT
}
