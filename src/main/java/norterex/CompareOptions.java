package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An option structure for comparisons.
 */
public final class CompareOptions
{
	/**
	 * Two option sets are equivalent even if they differ in ignoreLineEndings. Of the block build
	 * options, only blank-line ignoring and move detection are compared.
	 */
	public static boolean isEquivalent( @NotNull CompareOptions options1, @NotNull CompareOptions options2 )
	{
		if ( options1 == null ) throwArgumentNull( 0 );
		if ( options2 == null ) throwArgumentNull( 1 );

		return options1.whitespaceIgnoreType == options2.whitespaceIgnoreType && options1.ignoreCaseChanges == options2.ignoreCaseChanges && options1.trimInnerLineChanges == options2.trimInnerLineChanges
				&& options1.innerLineComparisonType == options2.innerLineComparisonType && options1.compareBlockBuildOptions.isIgnoreBlankLines() == options2.compareBlockBuildOptions.isIgnoreBlankLines()
				&& options1.compareBlockBuildOptions.isDetectMoves() == options2.compareBlockBuildOptions.isDetectMoves()
				&& options1.innerShiftChanges == options2.innerShiftChanges && options1.innerChangeThreshold == options2.innerChangeThreshold && options1.innerSmallIdenticalEqualThreshold == options2.innerSmallIdenticalEqualThreshold;
	}

	/**
	 * The descriptor holds a whole percentage, so a value of 50 becomes a ratio of 0.5.
	 */
	static final double defaultInnerChangeThreshold = new InnerLineThresholdDescriptor().getValue() / 100.;
	/**
	 * These values are read once when the class is initialized. Later changes to the descriptors
	 * do not affect them.
	 */
	private static final int defaultShiftLimit = new ShiftLimitDescriptor().getValue();
	static final int defaultSmallIdenticalThreshold = new SmallIdenticalThresholdDescriptor().getValue();
	private static final int defaultMaxShifts = new MaxShiftsDescriptor().getValue();
	private static final int defaultMaxAlignShifts = new MaxAlignShiftsDescriptor().getValue();

	/**
	 * No whitespace or case ignoring, line endings compared, alphanumeric inner comparison, and
	 * the short constructor's defaults for the rest.
	 */
	public static final CompareOptions DEFAULT = new CompareOptions( WhitespaceIgnoreType.none, false, false, false, InnerLineComparisonType.ALPHA_NUMERIC, new BlockBuildOptions( false, false ) );

	/**
	 * Which whitespace changes to ignore.
	 */
	private final WhitespaceIgnoreType whitespaceIgnoreType;

	/**
	 * Whether to ignore capitalization changes.
	 */
	private final boolean ignoreCaseChanges;

	/**
	 * Whether to ignore line ending differences.
	 */
	private final boolean ignoreLineEndings;

	/**
	 * Whether to trim inner line changes.
	 */
	private final boolean trimInnerLineChanges;

	/**
	 * How to perform the inner-line comparison.
	 */
	private final InnerLineComparisonType innerLineComparisonType;

	/**
	 * Options for building the blocks.
	 */
	private final BlockBuildOptions compareBlockBuildOptions;

	/**
	 * Whether to shift inner line changes.
	 */
	private final boolean innerShiftChanges;

	/**
	 * The ratio of changes to total tokens up to which to compute inner line changes.
	 */
	private final double innerChangeThreshold;

	/**
	 * Threshold for merging small identical chunks into their surrounding changes.
	 */
	private final int innerSmallIdenticalEqualThreshold;

	/**
	 * Creates a comparison option set.
	 *
	 * @param whitespaceIgnoreType      which whitespace changes to ignore
	 * @param ignoreCaseChanges         whether to ignore case changes as well
	 * @param ignoreLineEndings         whether to ignore line ending differences
	 * @param trimInnerLineChanges      whether to trim inner line changes
	 * @param innerLineComparisonType   the type of inner-line comparison
	 */
	public CompareOptions( WhitespaceIgnoreType whitespaceIgnoreType, boolean ignoreCaseChanges, boolean ignoreLineEndings, boolean trimInnerLineChanges, InnerLineComparisonType innerLineComparisonType, BlockBuildOptions compareBlockBuildOptions )
	{
		// Inner shifting is enabled, and both thresholds come from the class-level defaults.
		this( whitespaceIgnoreType, ignoreCaseChanges, ignoreLineEndings, trimInnerLineChanges, innerLineComparisonType, compareBlockBuildOptions,
				true, defaultInnerChangeThreshold, defaultSmallIdenticalThreshold );
	}

	/**
	 * Creates a comparison option set.
	 *
	 * @param whitespaceIgnoreType             which whitespace changes to ignore
	 * @param ignoreCaseChanges                whether to ignore case changes as well
	 * @param ignoreLineEndings                whether to ignore line ending differences
	 * @param trimInnerLineChanges             whether to trim inner line changes
	 * @param innerLineComparisonType          the type of inner-line comparison
	 * @param innerShiftChanges                whether to shift inner line changes
	 * @param innerChangeThreshold             the ratio of changes to total tokens up to which to compute inner line changes
	 * @param innerSmallIdenticalEqualThreshold the threshold for identical chunks to be merged into their surroundings
	 */
	public CompareOptions( WhitespaceIgnoreType whitespaceIgnoreType, boolean ignoreCaseChanges, boolean ignoreLineEndings, boolean trimInnerLineChanges, InnerLineComparisonType innerLineComparisonType, BlockBuildOptions compareBlockBuildOptions,
	                       boolean innerShiftChanges, double innerChangeThreshold, int innerSmallIdenticalEqualThreshold )
	{
		// Nothing is checked here. A null compareBlockBuildOptions only surfaces in
		// getCompareBlockBuildOptions or isEquivalent.
		this.whitespaceIgnoreType = whitespaceIgnoreType;
		this.ignoreCaseChanges = ignoreCaseChanges;
		this.ignoreLineEndings = ignoreLineEndings;
		this.trimInnerLineChanges = trimInnerLineChanges;
		this.innerLineComparisonType = innerLineComparisonType;
		this.compareBlockBuildOptions = compareBlockBuildOptions;
		this.innerShiftChanges = innerShiftChanges;
		this.innerChangeThreshold = innerChangeThreshold;
		this.innerSmallIdenticalEqualThreshold = innerSmallIdenticalEqualThreshold;
	}

	@Override
	public String toString()
	{
		return "whitespaceIgnoreType=" + whitespaceIgnoreType + ";ignoreCaseChanges=" + ignoreCaseChanges + ";ignoreLineEndings=" + ignoreLineEndings + ";trimInnerLineChanges=" + trimInnerLineChanges + ";innerLineComparisonType="
				+ innerLineComparisonType + ";compareBlockBuildOptions=(" + compareBlockBuildOptions + ");innerShiftChanges=" + innerShiftChanges + ";innerChangeThreshold=" + innerChangeThreshold
				+ ";innerSmallIdenticalEqualThreshold=" + innerSmallIdenticalEqualThreshold;
	}

	/**
	 * Creates a configured comparator instance.
	 */
	public LineComparator createComparator( boolean comparisonIgnoringWhitespaces )
	{
		// The character comparator only learns whether any whitespace ignoring is set, not which
		// kind.
		if ( innerLineComparisonType.isCharacterBased() )
			return new CharacterComparator( whitespaceIgnoreType != WhitespaceIgnoreType.none, innerShiftChanges, trimInnerLineChanges, comparisonIgnoringWhitespaces, innerChangeThreshold, defaultShiftLimit, innerSmallIdenticalEqualThreshold, defaultMaxShifts, defaultMaxAlignShifts );

		Tokenizer tokenizer = innerLineComparisonType.getTokenizer();
		// An inner comparison type without a tokenizer yields a comparator that reports no
		// inner-line changes.
		return tokenizer == null ? new NoInnerLineComparator() :
				new TokenComparator( tokenizer, whitespaceIgnoreType, innerShiftChanges, trimInnerLineChanges, comparisonIgnoringWhitespaces, innerChangeThreshold, defaultShiftLimit, innerSmallIdenticalEqualThreshold, defaultMaxShifts, defaultMaxAlignShifts );
	}

	/**
	 * Returns the options for building compare blocks.
	 *
	 * @return the options, never <tt>null</tt>
	 */
	@NotNull
	public BlockBuildOptions getCompareBlockBuildOptions()
	{
		BlockBuildOptions result = compareBlockBuildOptions;
		// Index 2 raises IllegalStateException, because a null here breaks the return contract
		// rather than an argument rule.
		if ( result == null ) throwArgumentNull( 2 );
		return result;
	}

	/**
	 * Converts this to options for line comparison.
	 */
	public LineCompareOptions toLineOptions()
	{
		/*
		 * Line options.
		 */
		boolean characterBased = innerLineComparisonType.isCharacterBased();
		// With character-based inner comparison, WhitespaceIgnoreType.all sets neither line flag.
		// Only leading_and_trailing still sets ignoreLeadingTrailing.
		boolean ignoreAll = whitespaceIgnoreType == WhitespaceIgnoreType.all && !characterBased;
		boolean ignoreLeadingTrailing = ignoreAll || whitespaceIgnoreType == WhitespaceIgnoreType.leading_and_trailing;

		return new LineCompareOptions( ignoreAll, ignoreLeadingTrailing, ignoreCaseChanges, ignoreLineEndings );
	}

	/**
	 * Indices 0 and 1 are argument checks; index 2 is the null-return check.
	 */
	private static void throwArgumentNull( int i )
	{
		String nullReturnString = "@NotNull method must not return null";
		String errorString = "Argument %s for @NotNull parameter must not be null";
		RuntimeException error;
		switch ( i )
		{
			case 0:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			case 1:
				error = new IllegalArgumentException( String.format( errorString, "1" ) );
				break;
			case 2:
				error = new IllegalStateException( nullReturnString );
				break;
			default:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
		}
		throw error;
	}
}
