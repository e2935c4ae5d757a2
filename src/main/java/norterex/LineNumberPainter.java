package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

/** Paints the line numbers into the left margin; the caret line's number in the text color. */
final class LineNumberPainter
{
	private static final int GUTTER = 6;

	private final DiffLineSource lines;
	private final StyledText styledText;
	private final CompareResources resources;
	@Nullable
	private HashableLines model;
	private int caretLine;

	LineNumberPainter( DiffLineSource lines, StyledText styledText, CompareResources resources )
	{
		this.lines = lines;
		this.styledText = styledText;
		this.resources = resources;
	}

	void setLines( @Nullable HashableLines model )
	{
		this.model = model;
	}

	void setCaretLine( int caretLine )
	{
		this.caretLine = caretLine;
	}

	/** The margin width: room for the largest number and the change gutter. */
	int getWidth()
	{
		int digits = String.valueOf( Math.max( 1, model == null ? 1 : model.getLineCount() ) ).length();
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC( styledText );
		gc.setFont( styledText.getFont() );
		int width = gc.stringExtent( "0".repeat( digits ) ).x;
		gc.dispose();
		return width + 2 * GUTTER;
	}

	void paint( Event event )
	{
		int width = styledText.getLeftMargin();
		event.gc.setBackground( styledText.getBackground() );
		event.gc.fillRectangle( 0, 0, width, styledText.getClientArea().height );
		if ( model == null )
			return;
		int first = styledText.getTopIndex();
		int height = styledText.getClientArea().height;
		for ( int line = first; line < styledText.getLineCount() && styledText.getLinePixel( line ) < height; line++ )
		{
			int number = lines.getLineNumber( line );
			if ( number == 0 )
				continue;
			String text = String.valueOf( number );
			event.gc.setFont( styledText.getFont() );
			event.gc.setForeground( line == caretLine ? styledText.getForeground() : resources.getMetaForeground() );
			int x = width - GUTTER - event.gc.stringExtent( text ).x;
			event.gc.drawString( text, x, styledText.getLinePixel( line ), true );
		}
		event.gc.setForeground( resources.getMetaForeground() );
		event.gc.setLineStyle( SWT.LINE_SOLID );
		event.gc.drawLine( width - 2, 0, width - 2, height );
	}
}
