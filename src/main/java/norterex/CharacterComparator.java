/*
 * Compares lines as sequences of single characters, mapping the ignoreWhitespace flag to ignoring
 * all whitespace or none; every other setting reaches TokenComparator unchanged.
 */
package norterex;

/** Compares two lines character by character. */
public final class CharacterComparator extends TokenComparator
{
	public CharacterComparator( boolean ignoreWhitespace, boolean shiftChanges, boolean trimChanges, boolean comparisonIgnoringWhitespaces, double changeThreshold, int shiftLimit, int smallIdenticalThreshold, int maxShifts, int maxAlignShifts )
	{
		super( Tokenizer.CHARACTERS, ignoreWhitespace ? WhitespaceIgnoreType.all : WhitespaceIgnoreType.none, shiftChanges, trimChanges, comparisonIgnoringWhitespaces, changeThreshold, shiftLimit, smallIdenticalThreshold, maxShifts,
				maxAlignShifts );
	}
}
