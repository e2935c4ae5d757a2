package norterex;

/**
 * A changed block of a comparison: a line range on each side, end exclusive. A side without lines
 * has an empty range at the line where the other side's lines belong.
 */
public final class BlockRange implements MergeChange, RevertTarget
{
	private final int leftStart;
	private final int rightStart;
	private int leftEnd;
	private int rightEnd;

	public BlockRange( int leftStart, int leftEnd, int rightStart, int rightEnd )
	{
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
	}

	public int start( EditorSide side )
	{
		return side == EditorSide.LEFT ? leftStart : rightStart;
	}

	public int end( EditorSide side )
	{
		return side == EditorSide.LEFT ? leftEnd : rightEnd;
	}

	public int lineCount( EditorSide side )
	{
		return end( side ) - start( side );
	}

	public int getLineCount( EditorSide side )
	{
		return lineCount( side );
	}

	public int getStartLine( CompareSide side )
	{
		return start( side.getKind() );
	}

	public int getEndLine( CompareSide side )
	{
		return end( side.getKind() );
	}

	/**
	 * Lets the block cover the given number of lines on one side, as after a copy into it.
	 */
	void setLineCount( EditorSide side, int count )
	{
		if ( side == EditorSide.LEFT )
			leftEnd = leftStart + count;
		else
			rightEnd = rightStart + count;
	}

	public ChangeType getChangeType()
	{
		if ( leftEnd == leftStart )
			return ChangeType.added;
		if ( rightEnd == rightStart )
			return ChangeType.removed;
		return ChangeType.modified;
	}

	@Override
	public String toString()
	{
		return "[" + leftStart + "," + leftEnd + ")-[" + rightStart + "," + rightEnd + ")";
	}
}
