package norterex;

/** How whole lines are compared: which differences make two lines unequal. */
public final class LineCompareOptions
{
	private final boolean ignoreAllWhitespace;
	private final boolean ignoreLeadingTrailing;
	private final boolean ignoreCase;
	private final boolean ignoreLineEndings;

	public LineCompareOptions( boolean ignoreAllWhitespace, boolean ignoreLeadingTrailing, boolean ignoreCase, boolean ignoreLineEndings )
	{
		this.ignoreAllWhitespace = ignoreAllWhitespace;
		this.ignoreLeadingTrailing = ignoreLeadingTrailing;
		this.ignoreCase = ignoreCase;
		this.ignoreLineEndings = ignoreLineEndings;
	}

	/** Whether lines that differ only in whitespace may compare equal. */
	public boolean isIgnoringWhitespace()
	{
		return ignoreAllWhitespace || ignoreLeadingTrailing;
	}

	/** Returns the form of a line (with its line ending) under which equal lines are equal. */
	public String normalize( String line )
	{
		String s = line;
		int end = s.length();
		while ( end > 0 && (s.charAt( end - 1 ) == '\n' || s.charAt( end - 1 ) == '\r') )
			end--;
		String ending = s.substring( end );
		s = s.substring( 0, end );
		if ( ignoreAllWhitespace )
			s = s.replaceAll( "\\s+", "" );
		else if ( ignoreLeadingTrailing )
			s = s.strip();
		if ( ignoreCase )
			s = s.toLowerCase();
		return ignoreLineEndings || ending.isEmpty() ? s : s + ending;
	}
}
