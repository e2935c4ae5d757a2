package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * A text editor built on a {@link StyledText}: tracks the caret line and the scroll position and
 * colors the lines its subclass describes.
 */
abstract class TextContent
{
	final StyledText styledText;

	final CompareResources colorScheme;

	final FileIcons fileIcons;

	@Nullable
	private Runnable scrollListener;

	private boolean flipped;

	private boolean showCurrentLine = true;

	private int caretLine = -1;

	private int lastTopPixel;

	private int lastHorizontalPixel;

	protected TextContent( Composite parent, CompareResources resources, FileIcons fileIcons )
	{
		this.colorScheme = resources;
		this.fileIcons = fileIcons;
		styledText = new StyledText( parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL );
		styledText.setFont( resources.getFont() );
		styledText.addCaretListener( e -> checkCaretLine() );
		styledText.addListener( SWT.Modify, e -> checkCaretLine() );
		// Every way of scrolling ends in a paint, where a moved text is noticed.
		styledText.addListener( SWT.Paint, e -> checkScrolled() );
	}

	protected abstract Color getLineBackground( int lineIndex );

	protected abstract void onLineSelected( int caret );

	/** Returns the index of the given line in its file. */
	protected abstract int getLineOffset( int index );

	protected abstract boolean isTextLine( int index );

	protected void onScrolled( int horizontalOffset )
	{
		if ( scrollListener != null )
			scrollListener.run();
	}

	void setScrollListener( @Nullable Runnable scrollListener )
	{
		this.scrollListener = scrollListener;
	}

	Control getLayerControl()
	{
		return styledText;
	}

	public StyledText getTextWidget()
	{
		return styledText;
	}

	public boolean hasFocus()
	{
		return styledText.isFocusControl();
	}

	/** The caret's position as the apply commands take it: its line. */
	public int getCurrentOffset()
	{
		return getCaretLine();
	}

	public int getCaretLine()
	{
		return styledText.getLineAtOffset( styledText.getCaretOffset() );
	}

	/** Moves the caret to the start of the line and scrolls it into view. */
	void selectLine( int line )
	{
		if ( line < 0 || line >= styledText.getLineCount() )
			return;
		styledText.setSelection( styledText.getOffsetAtLine( line ) );
		int visible = styledText.getClientArea().height / Math.max( 1, styledText.getLineHeight() );
		if ( line < styledText.getTopIndex() || line >= styledText.getTopIndex() + visible - 1 )
			styledText.setTopIndex( Math.max( 0, line - visible / 3 ) );
		checkCaretLine();
	}

	/** The color of the frame around the caret line, or null when it is not shown. */
	@Nullable
	Color getSelectionHighlight()
	{
		return showCurrentLine ? colorScheme.getCurrentLineColor() : null;
	}

	void setShowCurrentLine( boolean showCurrentLine )
	{
		this.showCurrentLine = showCurrentLine;
		styledText.redraw();
	}

	/** Notes whether the sides are shown swapped. */
	void setFlipped( boolean flipped )
	{
		this.flipped = flipped;
	}

	/**
	 * Shows the lines' text; the text is replaced only where it differs, so an edit made in the
	 * editor keeps its caret.
	 */
	void assignLines( HashableLines lines )
	{
		StringBuilder text = new StringBuilder();
		for ( int i = 0; i < lines.size(); i++ )
			text.append( lines.getText( i ) );
		if ( !text.toString().equals( styledText.getText() ) )
			styledText.setText( text.toString() );
		styledText.redraw();
	}

	/** Returns the text color of each character: the inner-line changes of the line stand out. */
	Color[] computeForegrounds( int line, int length, Object data, HashableLines lines )
	{
		Color[] colors = new Color[length];
		Arrays.fill( colors, styledText.getForeground() );
		List ranges = line < lines.size() ? lines.getRanges( line ) : null;
		if ( ranges != null )
		{
			for ( Object range : ranges )
			{
				InnerlineSpan span = (InnerlineSpan) range;
				for ( int i = Math.max( 0, span.begin() ); i < Math.min( length, span.end() ); i++ )
					colors[i] = colorScheme.getInnerChangeBackground();
			}
		}
		return colors;
	}

	private void checkCaretLine()
	{
		int line = getCaretLine();
		if ( line != caretLine )
		{
			caretLine = line;
			onLineSelected( line );
			styledText.redraw();
		}
	}

	private void checkScrolled()
	{
		int top = styledText.getTopPixel();
		int horizontal = styledText.getHorizontalPixel();
		if ( top != lastTopPixel || horizontal != lastHorizontalPixel )
		{
			lastTopPixel = top;
			lastHorizontalPixel = horizontal;
			onScrolled( horizontal );
		}
	}
}
