package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One side of a comparison as {@link MergeApplier} edits it. Line numbers are those of the text
 * (lines without line endings); the last line is the text after the last line break.
 */
interface MergeEditor
{
	boolean isEnabled();

	FileStore getEditConfig();

	boolean isWritable();

	LineMapping getLineMapping();

	@Nullable
	MergeChange findNextChange( MergeChange change );

	void selectChange( MergeChange change );

	void requestFocus();

	int getLineCount();

	String getLine( int index );

	String[] getLines( int begin, int end );

	/** Replaces the lines from begin to end (exclusive) by the given ones. */
	void replaceLines( int begin, int end, String[] lines );
}
