package norterex;

/** Options for building the changed blocks of a comparison. */
public final class BlockBuildOptions
{
	private final boolean ignoreBlankLines;
	private final boolean detectMoves;

	public BlockBuildOptions( boolean ignoreBlankLines, boolean detectMoves )
	{
		this.ignoreBlankLines = ignoreBlankLines;
		this.detectMoves = detectMoves;
	}

	/** Whether blocks that add or remove only blank lines are dropped. */
	public boolean isIgnoreBlankLines()
	{
		return ignoreBlankLines;
	}

	public boolean isDetectMoves()
	{
		return detectMoves;
	}

	@Override
	public String toString()
	{
		return "ignoreBlankLines=" + ignoreBlankLines + ";detectMoves=" + detectMoves;
	}
}
