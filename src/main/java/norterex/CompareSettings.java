/*
 * Holds the compare tool's toggles and choices, reads and writes them under "compare." keys of a
 * PreferenceStore, and turns them into the CompareOptions of a comparison. The toggles are
 * AtomicBoolean objects that the getters hand out as the same instances, so a caller that flips
 * one changes what the next save or toCompareOptions sees. load must run before the first
 * toCompareOptions, or the field defaults apply.
 */
package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

/** The settings of the compare tool, from which the comparison's {@link CompareOptions} are built. */
final class CompareSettings
{
	/**
	 * Shared mutable flags: each getter returns this very object, so every holder sees the others'
	 * changes.
	 */
	private final AtomicBoolean ignoreWhitespace = new AtomicBoolean();
	private final AtomicBoolean ignoreCaseChanges = new AtomicBoolean();
	private final AtomicBoolean ignoreBlankLines = new AtomicBoolean();
	/**
	 * Scrolling sync starts on, which matches the default of true that load uses.
	 */
	private final AtomicBoolean synchronizeScrolling = new AtomicBoolean( true );
	private final MarkOptions displayOptions = new MarkOptions();
	/** The whitespace ignored while Ignore Whitespace is on. */
	WhitespaceIgnoreType whitespaceIgnoreType = WhitespaceIgnoreType.all;
	InnerLineComparisonType innerLineComparisonType = InnerLineComparisonType.ALPHA_NUMERIC;

	/**
	 * Reads the settings. Ignore Whitespace starts off again unless the program's settings say
	 * never to reset it.
	 */
	void load( PreferenceStore store )
	{
		// When the reset property is true, the && short-circuits: the stored value is not read and
		// the flag ends up false; for example, stored true with reset true gives false.
		ignoreWhitespace.set( !new IgnoreWhitespaceResetProp().getValue() && store.getBoolean( "compare.ignoreWhitespace", false ) );
		ignoreCaseChanges.set( store.getBoolean( "compare.ignoreCaseChanges", false ) );
		ignoreBlankLines.set( store.getBoolean( "compare.ignoreBlankLines", false ) );
		synchronizeScrolling.set( store.getBoolean( "compare.synchronizeScrolling", true ) );
		displayOptions.showChangeFrames.set( store.getBoolean( "compare.showChangeFrames", true ) );
		// valueOf throws IllegalArgumentException when the stored name matches no constant, so a
		// hand-edited value stops load here and innerLineComparisonType keeps its earlier value.
		whitespaceIgnoreType = WhitespaceIgnoreType.valueOf( store.getString( "compare.whitespaceIgnoreType", WhitespaceIgnoreType.all.name() ) );
		innerLineComparisonType = InnerLineComparisonType.valueOf( store.getString( "compare.innerLineComparison", InnerLineComparisonType.ALPHA_NUMERIC.name() ) );
	}

	/**
	 * Writes each value that load reads under the same key, so save followed by load restores them
	 * all, except Ignore Whitespace when the reset property is set.
	 */
	void save( PreferenceStore store )
	{
		store.setBoolean( "compare.ignoreWhitespace", ignoreWhitespace.get() );
		store.setBoolean( "compare.ignoreCaseChanges", ignoreCaseChanges.get() );
		store.setBoolean( "compare.ignoreBlankLines", ignoreBlankLines.get() );
		store.setBoolean( "compare.synchronizeScrolling", synchronizeScrolling.get() );
		store.setBoolean( "compare.showChangeFrames", displayOptions.showChangeFrames.get() );
		store.setString( "compare.whitespaceIgnoreType", whitespaceIgnoreType.name() );
		store.setString( "compare.innerLineComparison", innerLineComparisonType.name() );
	}

	/**
	 * The options of the comparison: with Ignore Whitespace on, the chosen kind of whitespace is
	 * ignored.
	 */
	CompareOptions toCompareOptions()
	{
		// The whitespace type is kept apart from its toggle, so switching Ignore Whitespace off
		// passes none but keeps the chosen kind for later; Ignore Blank Lines goes into the
		// BlockBuildOptions, not into CompareOptions itself.
		return new CompareOptions( ignoreWhitespace.get() ? whitespaceIgnoreType : WhitespaceIgnoreType.none, ignoreCaseChanges.get(), false, true, innerLineComparisonType,
				new BlockBuildOptions( ignoreBlankLines.get(), false ) );
	}

	AtomicBoolean getIgnoreWhitespace()
	{
		return ignoreWhitespace;
	}

	AtomicBoolean getIgnoreCaseChanges()
	{
		return ignoreCaseChanges;
	}

	AtomicBoolean getIgnoreBlankLines()
	{
		return ignoreBlankLines;
	}

	AtomicBoolean getSynchronizeScrolling()
	{
		return synchronizeScrolling;
	}

	MarkOptions getDisplayOptions()
	{
		return displayOptions;
	}
}
