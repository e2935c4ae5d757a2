/*
 * Paints a 3-pixel coloured bar in the left margin of each non-empty changed block of an editor's
 * side, coloured by the block's change type, on every paint of the text.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

/** A colored strip at the left edge of the lines of each changed block. */
final class ChangeGutter
{
	private final DiffEditor editor;

	ChangeGutter( DiffEditor editor )
	{
		this.editor = editor;
	}

	void install( StyledText styledText )
	{
		styledText.addListener( SWT.Paint, event ->
		{
			for ( BlockRange block : DiffChangeNavigator.blocksOf( editor.model, editor.getSide().getKind() ) )
			{
				int start = block.getStartLine( editor.getSide() );
				int end = block.getEndLine( editor.getSide() );
				// A block with no lines on this side has no rows to mark.
				if ( start == end )
					continue;
				event.gc.setBackground( editor.colorScheme.getMarkerColor( block.getChangeType() ) );
				int y = styledText.getLinePixel( start );
				// When the block ends at or past the line count, there is no line at end, so the
				// bar reaches the bottom of the last line instead.
				int y2 = end < styledText.getLineCount() ? styledText.getLinePixel( end ) : styledText.getLinePixel( end - 1 ) + styledText.getLineHeight();
				event.gc.fillRectangle( 0, y, 3, y2 - y );
			}
		} );
	}
}
