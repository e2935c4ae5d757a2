/*
 * compare normalizes every line under the options, runs JGit's histogram diff on the normalized
 * keys and turns each edit into a BlockRange, dropping edits that are blank on both sides when
 * asked to. layout then pairs the lines of each block from the top, compares each pair with a
 * LineComparator and stores the inner-line spans by line index. From these it builds one
 * LineMapping per side. Lines left unpaired, and pairs the comparator answers with null, keep null
 * span entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;

/** Compares two texts line by line (JGit's histogram diff) and lays the result out for both sides. */
final class BlockBuilder
{
	private BlockBuilder()
	{
	}

	/**
	 * Returns the changed blocks of the two texts (one string a line, line ending included) under
	 * the given options.
	 */
	static DiffItems compare( List<String> left, List<String> right, CompareOptions options )
	{
		LineCompareOptions lineOptions = options.toLineOptions();
		Lines a = new Lines( left, lineOptions );
		Lines b = new Lines( right, lineOptions );
		List<BlockRange> blocks = new ArrayList<>();
		for ( Edit edit : new HistogramDiff().diff( Lines.COMPARATOR, a, b ) )
		{
			// An empty range counts as blank, so an edit that only adds two blank lines is dropped
			// along with edits that change blank lines into blank lines.
			if ( options.getCompareBlockBuildOptions().isIgnoreBlankLines() && a.blank( edit.getBeginA(), edit.getEndA() ) && b.blank( edit.getBeginB(), edit.getEndB() ) )
				continue;
			blocks.add( new BlockRange( edit.getBeginA(), edit.getEndA(), edit.getBeginB(), edit.getEndB() ) );
		}
		return new DiffItems( blocks, options );
	}

	/**
	 * Lays the blocks out on both sides, with the inner-line changes of the lines that a modified
	 * block pairs up.
	 */
	@SuppressWarnings( "unchecked" )
	static LineMapping[] layout( String leftName, List<String> left, String rightName, List<String> right, DiffItems items )
	{
		List<BlockRange> blocks = items.getItems();
		// Holds one entry per line index; Java cannot create generic arrays, hence the raw List[]
		// and the unchecked warning.
		List<InnerlineSpan>[] leftSpans = new List[left.size()];
		List<InnerlineSpan>[] rightSpans = new List[right.size()];
		LineComparator comparator = items.getContext().createComparator( items.getContext().toLineOptions().isIgnoringWhitespace() );
		for ( BlockRange block : blocks )
		{
			int l = block.start( EditorSide.LEFT );
			int r = block.start( EditorSide.RIGHT );
			// A block with 3 left lines and 5 right lines pairs 3 lines, so its last 2 right lines
			// get no spans.
			int pairs = Math.min( block.lineCount( EditorSide.LEFT ), block.lineCount( EditorSide.RIGHT ) );
			for ( int i = 0; i < pairs; i++ )
			{
				int[][] ranges = comparator.compare( left.get( l + i ), right.get( r + i ) );
				// A null from the comparator leaves both lines of the pair without spans.
				if ( ranges == null )
					continue;
				// ranges[0] holds the left line's offsets and ranges[1] the right line's.
				leftSpans[l + i] = spans( ranges[0], left.get( l + i ).length() );
				rightSpans[r + i] = spans( ranges[1], right.get( r + i ).length() );
			}
		}
		return new LineMapping[] { new LineMapping( EditorSide.LEFT, leftName, left, blocks, leftSpans ), new LineMapping( EditorSide.RIGHT, rightName, right, blocks, rightSpans ) };
	}

	private static List<InnerlineSpan> spans( int[] ranges, int length )
	{
		List<InnerlineSpan> spans = new ArrayList<>();
		for ( int i = 0; i < ranges.length; i += 2 )
			spans.add( new InnerlineSpan( new TextRange( 0, ranges[i], 0, ranges[i + 1] ), 0, length ) );
		return spans;
	}

	/** The lines of one side in their compared form. */
	private static final class Lines extends Sequence
	{
		static final SequenceComparator<Lines> COMPARATOR = new SequenceComparator<>()
		{
			@Override
			public boolean equals( Lines a, int ai, Lines b, int bi )
			{
				// Lines match by their normalized key, so lines that differ only in what normalize
				// removes count as equal.
				return a.keys[ai].equals( b.keys[bi] );
			}

			@Override
			public int hash( Lines seq, int ptr )
			{
				// Hashes the same normalized key that equals compares, so equal lines hash alike.
				return seq.keys[ptr].hashCode();
			}
		};

		final String[] keys;

		Lines( List<String> lines, LineCompareOptions options )
		{
			keys = new String[lines.size()];
			for ( int i = 0; i < keys.length; i++ )
				keys[i] = options.normalize( lines.get( i ) );
		}

		/**
		 * The range runs from "from" up to but not including "to", and an empty range returns
		 * true.
		 */
		boolean blank( int from, int to )
		{
			for ( int i = from; i < to; i++ )
			{
				if ( !keys[i].isBlank() )
					return false;
			}
			return true;
		}

		@Override
		public int size()
		{
			return keys.length;
		}
	}
}
