package norterex;

import org.jetbrains.annotations.Nullable;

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
	@Nullable
	private final ChangeType changeType;

	public BlockRange( int leftStart, int leftEnd, int rightStart, int rightEnd )
	{
		this( leftStart, leftEnd, rightStart, rightEnd, null );
	}

	/** Creates a block of the given type; without one, the type follows from the line counts. */
	public BlockRange( int leftStart, int leftEnd, int rightStart, int rightEnd, @Nullable ChangeType changeType )
	{
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
		this.changeType = changeType;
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

	/** Lets the block cover the given number of lines on one side, as after a copy into it. */
	void setLineCount( EditorSide side, int count )
	{
		if ( side == EditorSide.LEFT )
			leftEnd = leftStart + count;
		else
			rightEnd = rightStart + count;
	}

	public ChangeType getChangeType()
	{
		if ( changeType != null )
			return changeType;
		if ( leftEnd == leftStart )
			return ChangeType.added;
		if ( rightEnd == rightStart )
			return ChangeType.removed;
		return ChangeType.modified;
	}

	/** Blocks are equal when they cover the same lines on both sides. */
	@Override
	public boolean equals( Object obj )
	{
		return obj instanceof BlockRange other && other.leftStart == leftStart && other.leftEnd == leftEnd && other.rightStart == rightStart && other.rightEnd == rightEnd;
	}

	@Override
	public int hashCode()
	{
		return ((leftStart * 31 + leftEnd) * 31 + rightStart) * 31 + rightEnd;
	}

	@Override
	public String toString()
	{
		return "[" + leftStart + "," + leftEnd + ")-[" + rightStart + "," + rightEnd + ")";
	}
}
