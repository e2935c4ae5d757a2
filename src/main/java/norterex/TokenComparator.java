/*
 * Finds the inner-line differences of two lines. Each line loses its trailing line breaks and is
 * split by the Tokenizer, and JGit's HistogramDiff compares the token sequences. Edits may then be
 * shifted along repeated tokens and are turned into character ranges, and ranges separated by
 * short identical runs are joined. If too large a share of the characters changed, null is
 * returned; otherwise each side gets flat begin/end pairs, optionally trimmed of whitespace.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.Nullable;

/**
 * Compares two lines token by token (JGit's histogram diff on the tokens) and reports the differing
 * runs of characters.
 */
public class TokenComparator implements LineComparator
{
	private final Tokenizer tokenizer;
	private final boolean ignoreWhitespace;
	private final boolean shiftChanges;
	private final boolean trimChanges;
	private final double changeThreshold;
	private final int shiftLimit;
	private final int smallIdenticalThreshold;
	private final int maxShifts;
	private final int maxAlignShifts;

	public TokenComparator( Tokenizer tokenizer, WhitespaceIgnoreType whitespaceIgnoreType, boolean shiftChanges, boolean trimChanges, boolean comparisonIgnoringWhitespaces, double changeThreshold,
	                        int shiftLimit, int smallIdenticalThreshold, int maxShifts, int maxAlignShifts )
	{
		this.tokenizer = tokenizer;
		// Any whitespace ignore mode both drops whitespace tokens in Tokens and trims whitespace
		// from the reported ranges.
		this.ignoreWhitespace = whitespaceIgnoreType != WhitespaceIgnoreType.none || comparisonIgnoringWhitespaces;
		this.shiftChanges = shiftChanges;
		this.trimChanges = trimChanges;
		this.changeThreshold = changeThreshold;
		this.shiftLimit = shiftLimit;
		this.smallIdenticalThreshold = smallIdenticalThreshold;
		this.maxShifts = maxShifts;
		this.maxAlignShifts = maxAlignShifts;
	}

	@Override
	@Nullable
	public int[][] compare( String left, String right )
	{
		left = stripEnding( left );
		right = stripEnding( right );
		Tokens a = new Tokens( left, tokenizer.split( left ) );
		Tokens b = new Tokens( right, tokenizer.split( right ) );
		EditList edits = new HistogramDiff().diff( Tokens.COMPARATOR, a, b );
		if ( shiftChanges )
			shift( edits, a, b );

		List<int[]> ranges = new ArrayList<>();
		for ( Edit edit : edits )
			ranges.add( new int[] { a.begin( edit.getBeginA() ), a.begin( edit.getEndA() ), b.begin( edit.getBeginB() ), b.begin( edit.getEndB() ) } );
		ranges = joinSmallIdentical( ranges );

		int changed = 0;
		for ( int[] r : ranges )
			changed += r[1] - r[0] + r[3] - r[2];
		int total = left.length() + right.length();
		// Counts both sides; e.g. 10 changed characters out of 12 + 12 = 24 with a threshold of
		// 0.3 gives 10 > 7.2, so null is returned.
		if ( total > 0 && changed > changeThreshold * total )
			return null;

		// Index 0 holds the left line's begin/end pairs, index 1 the right's.
		return new int[][] { flatten( ranges, 0, left ), flatten( ranges, 2, right ) };
	}

	/**
	 * Moves a pure insertion or deletion along repeated tokens, first as far right as the limit
	 * allows, then back left until it starts after whitespace.
	 */
	private void shift( EditList edits, Tokens a, Tokens b )
	{
		int shifts = 0;
		for ( int i = 0; i < edits.size() && shifts < maxShifts; i++ )
		{
			Edit e = edits.get( i );
			boolean insertion = e.getBeginA() == e.getEndA();
			// Only pure insertions or deletions are shifted; an edit with tokens on both sides is
			// skipped.
			if ( insertion == (e.getBeginB() == e.getEndB()) )
				continue;
			Tokens t = insertion ? b : a;
			int begin = insertion ? e.getBeginB() : e.getBeginA();
			int end = insertion ? e.getEndB() : e.getEndA();
			// The shift may not run into the next edit's start on the same side, nor past that
			// side's last token.
			int limit = i + 1 < edits.size() ? (insertion ? edits.get( i + 1 ).getBeginB() : edits.get( i + 1 ).getBeginA()) : t.size();
			int moved = 0;
			// One step right keeps the same result when the token leaving at begin equals the one
			// entering at end.
			while ( moved < shiftLimit && end < limit && t.get( begin ).equals( t.get( end ) ) )
			{
				begin++;
				end++;
				moved++;
			}
			// Then steps back left, at most maxAlignShifts times and never before the original
			// position, until the token before begin is whitespace.
			for ( int back = 0; back < maxAlignShifts && moved > 0 && !t.get( begin - 1 ).isBlank(); back++ )
			{
				begin--;
				end--;
				moved--;
			}
			if ( moved == 0 )
				continue;
			// The other side's empty position moves by the same number of tokens, so the edit
			// stays aligned.
			int delta = begin - (insertion ? e.getBeginB() : e.getBeginA());
			edits.set( i, insertion ? new Edit( e.getBeginA() + delta, e.getEndA() + delta, begin, end ) : new Edit( begin, end, e.getBeginB() + delta, e.getEndB() + delta ) );
			// Only edits that actually moved count toward maxShifts.
			shifts++;
		}
	}

	/** Joins changes separated by an identical run of at most the threshold's characters. */
	private List<int[]> joinSmallIdentical( List<int[]> ranges )
	{
		List<int[]> joined = new ArrayList<>();
		for ( int[] r : ranges )
		{
			int[] last = joined.isEmpty() ? null : joined.get( joined.size() - 1 );
			// Gaps are measured on both sides; e.g. with threshold 2, [0,3,0,4] and [5,8,6,9] have
			// gaps of 2 and 2 and join into [0,8,0,9].
			if ( last != null && r[0] - last[1] <= smallIdenticalThreshold && r[2] - last[3] <= smallIdenticalThreshold )
			{
				last[1] = r[1];
				last[3] = r[3];
			}
			else
				joined.add( r.clone() );
		}
		return joined;
	}

	private int[] flatten( List<int[]> ranges, int index, String text )
	{
		int[] result = new int[ranges.size() * 2];
		int count = 0;
		for ( int[] r : ranges )
		{
			int begin = r[index];
			int end = r[index + 1];
			// Whitespace at either end of a range is dropped, and a range that held only
			// whitespace disappears.
			if ( trimChanges || ignoreWhitespace )
			{
				while ( begin < end && Character.isWhitespace( text.charAt( begin ) ) )
					begin++;
				while ( end > begin && Character.isWhitespace( text.charAt( end - 1 ) ) )
					end--;
			}
			if ( begin < end )
			{
				result[count++] = begin;
				result[count++] = end;
			}
		}
		// Keeps only the pairs that were written.
		return java.util.Arrays.copyOf( result, count );
	}

	private static String stripEnding( String line )
	{
		int end = line.length();
		// Strips every trailing CR and LF, not just one line break.
		while ( end > 0 && (line.charAt( end - 1 ) == '\n' || line.charAt( end - 1 ) == '\r') )
			end--;
		return line.substring( 0, end );
	}

	/** The tokens of a line; with whitespace ignored, whitespace tokens are left out. */
	private final class Tokens extends Sequence
	{
		static final SequenceComparator<Tokens> COMPARATOR = new SequenceComparator<>()
		{
			@Override
			public boolean equals( Tokens a, int ai, Tokens b, int bi )
			{
				// Tokens match by their text, so equal words at different columns are equal.
				return a.get( ai ).equals( b.get( bi ) );
			}

			@Override
			public int hash( Tokens seq, int ptr )
			{
				return seq.get( ptr ).hashCode();
			}
		};

		private final String text;
		private final List<Integer> starts = new ArrayList<>();
		private final List<Integer> ends = new ArrayList<>();

		Tokens( String text, int[] bounds )
		{
			this.text = text;
			for ( int i = 0; i + 1 < bounds.length; i++ )
			{
				// Skipped tokens leave gaps, but starts and ends still index the full text, so the
				// columns stay correct.
				if ( ignoreWhitespace && text.substring( bounds[i], bounds[i + 1] ).isBlank() )
					continue;
				starts.add( bounds[i] );
				ends.add( bounds[i + 1] );
			}
		}

		String get( int index )
		{
			return text.substring( starts.get( index ), ends.get( index ) );
		}

		/** The column where the token starts; past the last token, where the last one ends. */
		int begin( int index )
		{
			return index < starts.size() ? starts.get( index ) : ends.isEmpty() ? text.length() : ends.get( ends.size() - 1 );
		}

		@Override
		public int size()
		{
			return starts.size();
		}
	}
}
