package norterex;

/**
 * How a block or a file differs: added, removed or modified lines of a comparison, or a rename or
 * copy of a file in the log.
 */
public enum ChangeType
{
	NONE,
	added,
	removed,
	modified,
	RENAME,
	COPY
}
