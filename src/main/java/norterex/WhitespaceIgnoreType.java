package norterex;

/** Which whitespace changes a comparison ignores. */
public enum WhitespaceIgnoreType
{
	none,
	leading_and_trailing,
	all
}
