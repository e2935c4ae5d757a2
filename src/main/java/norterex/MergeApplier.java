package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for processors which apply a modification from one side to the other.
 */
public abstract class MergeApplier
{
	/**
	 * The left-hand side editor.
	 */
	private final MergeEditor leftSide;

	/**
	 * The right-hand side editor.
	 */
	private final MergeEditor rightSide;

	/**
	 * Tracks which editor currently has the focus.
	 */
	private final FocusTracker focus;

	/**
	 * Whether to also replace a trailing empty line of the target when the source change reaches the end of the file.
	 */
	private final boolean preserveTrailingBlank;

	/**
	 * Returns how to move the focus after applying the given change.
	 */
	protected abstract FocusAction resolveAction( MergeChange command );

	/**
	 * Creates the processor.
	 *
	 * @param focus               tracks the focused editor
	 * @param preserveTrailingBlank whether to also replace a trailing empty line of the target at the end of the file
	 */
	protected MergeApplier( @NotNull MergeEditor leftSide, @NotNull MergeEditor rightSide, @NotNull FocusTracker focus, boolean preserveTrailingBlank )
	{
		// Each argument is checked before any field is assigned. The index passed only picks the
		// message, which reports the position within this constructor.
		if ( leftSide == null ) throwArgumentNull( 0 );
		if ( rightSide == null ) throwArgumentNull( 1 );
		if ( focus == null ) throwArgumentNull( 2 );
		this.leftSide = leftSide;
		this.rightSide = rightSide;
		this.focus = focus;
		this.preserveTrailingBlank = preserveTrailingBlank;
	}

	/**
	 * Applies the given change.
	 *
	 * @param left whether the left-hand side is the source
	 */
	public final void applyChange( @NotNull MergeChange command, @NotNull MergeChange originalCommand, boolean left )
	{
		if ( command == null ) throwArgumentNull( 3 );
		if ( originalCommand == null ) throwArgumentNull( 4 );

		// An offset of 0 uses target line numbers exactly as the line mapping reports them. Only
		// then can a trailing empty line be absorbed.
		applyChangeWithOffset( command, originalCommand, left, 0 );
	}

	/**
	 * Applies the given change, shifting the target's line numbers by the given offset.
	 *
	 * @param left whether the left-hand side is the source
	 */
	public final void applyChangeWithOffset( @NotNull MergeChange command, @NotNull MergeChange originalCommand, boolean left, int offset )
	{
		if ( command == null ) throwArgumentNull( 5 );
		if ( originalCommand == null ) throwArgumentNull( 6 );

		/*
		 * Check whether the action is allowed and enabled.
		 */
		MergeEditor source = left ? leftSide : rightSide;
		MergeEditor target = left ? rightSide : leftSide;
		// A disabled or read-only target, or one with edit mode NONE, silently ignores the
		// request: no copy and no focus change.
		if ( !target.isEnabled() || target.getEditConfig().getEditMode() == EditMode.NONE || !target.isWritable() )
			return;

		LineMapping sourceStruct = source.getLineMapping();
		LineMapping targetStruct = target.getLineMapping();

		/*
		 * Validate input.
		 */
		if ( sourceStruct.isEmpty() )
			return;

		// Whatever the direction, command always belongs to the left editor and originalCommand to
		// the right one.
		MergeChange sourceCommand = left ? command : originalCommand;
		MergeChange targetCommand = left ? originalCommand : command;

		/*
		 * Set the focus and the caret, then copy the lines.
		 */
		transferLines( offset, source, target, sourceStruct, targetStruct, sourceCommand, targetCommand );
	}

	/**
	 * Focus and selection are handled before the copy, so the next change is looked up while the
	 * target still has its old lines.
	 */
	private void transferLines( int offset, MergeEditor source, MergeEditor target, LineMapping sourceStruct, LineMapping targetStruct, MergeChange sourceCommand, MergeChange targetCommand )
	{
		FocusAction action = resolveAction( targetCommand );
		if ( action == FocusAction.FOCUS_NEXT_CHANGE )
		{
			MergeEditor focused = (MergeEditor) focus.getFocused();
			// If neither editor has the focus, the next change is searched on the source side.
			if ( focused != source && focused != target )
			{
				focused = source;
			}

			if ( focused == source )
			{
				MergeChange next = focused.findNextChange( sourceCommand );
				if ( next != null )
					focused.selectChange( next );
			}
			else
			{
				MergeChange next = focused.findNextChange( targetCommand );
				if ( next != null )
					focused.selectChange( next );
			}
		}
		else if ( action == FocusAction.FOCUS_CHANGED_EDITOR )
		{
			if ( (MergeEditor) focus.getFocused() != target )
			{
				target.selectChange( targetCommand );
				target.requestFocus();
			}
		}

		/*
		 * Determine the region to copy and the target change region.
		 */
		Integer sourceBegin = sourceStruct.getStartLine( sourceCommand );
		Integer sourceEnd = sourceStruct.getEndLine( sourceCommand );
		// If the source range cannot be resolved, nothing is copied, although the focus may
		// already have moved above.
		if ( sourceBegin == null || sourceEnd == null )
			return;

		Integer targetBegin = targetStruct.getStartLine( targetCommand );
		if ( targetBegin == null )
			return;

		// Unlike the start line, the end line is unboxed without a check, so it must be non-null
		// once the start resolved.
		int targetEnd = targetStruct.getEndLine( targetCommand );

		/*
		 * Copy the text.
		 */
		String[] lines = source.getLines( sourceBegin, sourceEnd );
		// The target change takes the source's line count, e.g. source lines 4 to 7 (end
		// exclusive) give 3.
		targetStruct.setLineCount( targetCommand, sourceEnd - sourceBegin );

		// If the source change runs to the end of its file and the target change stops just before
		// a final empty line, that line is replaced too. This keeps the target from retaining an
		// extra blank line. Example: 10 target lines, line 9 empty, targetEnd 9 becomes 10. This
		// only applies at offset 0.
		if ( preserveTrailingBlank && offset == 0 && sourceEnd == source.getLineCount() && targetEnd == target.getLineCount() - 1 && target.getLine( target.getLineCount() - 1 ).isEmpty() )
			targetEnd++;

		// The offset shifts only the replaced target range. The copied source lines are
		// unaffected.
		target.replaceLines( targetBegin + offset, targetEnd + offset, lines );
	}

	/**
	 * The index encodes the call site. The message gives the parameter position within the calling
	 * method, so 3 and 5 both report "0".
	 */
	private static void throwArgumentNull( int i )
	{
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
				error = new IllegalArgumentException( String.format( errorString, "2" ) );
				break;
			case 3:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			case 4:
				error = new IllegalArgumentException( String.format( errorString, "1" ) );
				break;
			case 5:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			case 6:
				error = new IllegalArgumentException( String.format( errorString, "1" ) );
				break;
			default:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
		}
		throw error;
	}
}
