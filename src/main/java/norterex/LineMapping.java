package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a two-file comparison: its lines (line endings included), the changed blocks and the
 * inner-line changes. The first line of each block carries the block as its data, where navigation
 * stops.
 */
final class LineMapping implements HashableLines
{
	private final EditorSide side;
	private final String name;
	private final List<String> lines;
	private final List<BlockRange> blocks;
	private final List<InnerlineSpan>[] spans;
	private final BlockRange[] markers;

	LineMapping( EditorSide side, String name, List<String> lines, List<BlockRange> blocks, List<InnerlineSpan>[] spans )
	{
		this.side = side;
		this.name = name;
		this.lines = lines;
		this.blocks = blocks;
		this.spans = spans;
		this.markers = new BlockRange[lines.size()];
		for ( BlockRange block : blocks )
		{
			// A block without lines here is marked at the line after it, or at the last line.
			int line = Math.min( block.start( side ), lines.size() - 1 );
			if ( line >= 0 && markers[line] == null )
				markers[line] = block;
		}
	}

	/**
	 * Splits a text into lines that keep their line endings; text after the last line break is
	 * the last line. A text that ends with a line break has no empty line after it.
	 */
	static List<String> split( String text )
	{
		List<String> result = new ArrayList<>();
		int start = 0;
		for ( int i = text.indexOf( '\n' ); i >= 0; i = text.indexOf( '\n', start ) )
		{
			result.add( text.substring( start, i + 1 ) );
			start = i + 1;
		}
		if ( start < text.length() )
			result.add( text.substring( start ) );
		return result;
	}

	List<BlockRange> getBlocks()
	{
		return blocks;
	}

	/** Whether the comparison found no change. */
	boolean isEmpty()
	{
		return blocks.isEmpty();
	}

	@Nullable
	Integer getStartLine( MergeChange change )
	{
		return blocks.contains( change ) ? ((BlockRange) change).start( side ) : null;
	}

	@Nullable
	Integer getEndLine( MergeChange change )
	{
		return blocks.contains( change ) ? ((BlockRange) change).end( side ) : null;
	}

	/** Lets the change cover the given number of lines on this side. */
	void setLineCount( MergeChange change, int count )
	{
		((BlockRange) change).setLineCount( side, count );
	}

	@Override
	@NotNull
	public String getName()
	{
		return name;
	}

	@Override
	public int size()
	{
		return lines.size();
	}

	@Override
	public LineKind getKind( int line )
	{
		return LineKind.text;
	}

	@Override
	public String getText( int line )
	{
		return lines.get( line );
	}

	@Override
	@Nullable
	public Object getData( int line )
	{
		return markers[line];
	}

	@Override
	@Nullable
	public TextSpan[] getSpans( int line )
	{
		return null;
	}

	@Override
	@Nullable
	public List getRanges( int line )
	{
		return spans[line];
	}

	@Override
	public LineKind getChunk( int index )
	{
		return getKind( index );
	}

	@Override
	public int getOffset( int index )
	{
		return index;
	}

	@Override
	@Nullable
	public BlockRange findAt( int index, BlockRelation relation )
	{
		for ( BlockRange block : blocks )
		{
			int start = block.start( side );
			int end = block.end( side );
			if ( relation == BlockRelation.at && start <= index && index < end || relation == BlockRelation.before && end == index || relation == BlockRelation.after && start == index + 1 )
				return block;
		}
		return null;
	}

	/** The compare tool keeps no named positions in its lines. */
	@Override
	public int indexOfItem( SourceName sourceName )
	{
		return -1;
	}

	@Override
	public boolean isComplete()
	{
		return true;
	}
}
