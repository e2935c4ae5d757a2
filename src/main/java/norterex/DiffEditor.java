package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link TextContent} showing a single diff.
 */
final class DiffEditor extends TextContent
{
	/**
	 * The side represented by this editor.
	 */
	final CompareSide viewSide;

	/**
	 * Paints the line numbers.
	 */
	private final LineNumberPainter lineNumberPainter;

	/**
	 * The overview ruler.
	 */
	private final OverviewRuler overviewRuler;

	/**
	 * The changes' navigator interface.
	 */
	private final ChangeNavigator changeNavigator;

	/**
	 * The highlighter for changes.
	 */
	private final ChangeHighlighter highlighter;

	/**
	 * The changes layer which can be hidden.
	 */
	private final Layer changesLayer;

	/**
	 * The contents of the difference.
	 */
	@Nullable
	HashableLines model;

	/**
	 * The style provider for lines.
	 */
	@Nullable
	private LineColorProvider styleProvider;

	/**
	 * The component to synchronize scrolling.
	 */
	private ScrollSynchronizer scrollSync;

	/**
	 * Creates a difference editor.
	 *
	 * @param parent    the container for which to create the editor
	 * @param viewSide  the viewSide of the file
	 */
	public DiffEditor( @NotNull CompareSide viewSide, CompareResources resources, FileIcons fileIcons, ScrollBarLink scrollBar, FileStore fileStore, Composite parent, MarkOptions markOptions )
	{
		super( parent, resources, fileIcons );

		if ( viewSide == null ) throwArgumentNull( 0 );

		this.viewSide = viewSide;

		// The editor's own vertical bar is hidden. The paint listener instead reports the top
		// pixel to the shared scroll bar.
		styledText.getVerticalBar().setVisible( false );

		/*
		 * Style provider.
		 */
		DiffLineSource baseText = new DiffLineSource( this );
		LineStyler styles = new LineStyler( styledText, baseText, resources );

		/*
		 * The changes layer and its control.
		 */
		changesLayer = new Layer( "changes" + viewSide );
		// The layer name includes the side, so the left and right layers stay distinct.
		changesLayer.attach( getLayerControl() );

		/*
		 * Create the line number painter.
		 */
		lineNumberPainter = new LineNumberPainter( baseText, styledText, resources );

		/*
		 * Create the overview ruler.
		 */
		overviewRuler = new OverviewRuler( parent );

		changeNavigator = new DiffChangeNavigator( this, viewSide, resources );
		highlighter = new DiffChangeHighlighter( this, styledText, resources, markOptions, changesLayer, fileStore );

		/*
		 * On painting, draw the decorations and propagate the scroll position.
		 */
		styledText.addListener( SWT.Paint, event ->
		{
			styles.paint( event, getSelectionHighlight() );

			lineNumberPainter.paint( event );

			int topPixel = styledText.getTopPixel();
			if ( viewSide.isLeft() )
				scrollBar.setLeftTopPixel( topPixel );
			else
				scrollBar.setRightTopPixel( topPixel );

			int firstLine = styledText.getLineIndex( 0 );
			Rectangle bounds = styledText.getClientArea();
			// The range is inclusive, from the line at pixel 0 to the line at the last visible
			// pixel row.
			int lastLine = styledText.getLineIndex( bounds.height - 1 );
			highlighter.paint( firstLine, lastLine, bounds, event );
			overviewRuler.setVisibleRange( firstLine, lastLine );

			if ( Env.requiresExplicitUpdate() )
				overviewRuler.update();
		} );

		/*
		 * Set the line style provider.
		 */
		styledText.addLineStyleListener( ( event ) -> styles.applyStyles( event, styleProvider ) );

		/*
		 * Draw the change gutter.
		 */
		new ChangeGutter( this ).install( styledText );
	}

	/**
	 * Returns the background color at the given line.
	 */
	@Override
	@Nullable
	protected Color getLineBackground( int lineIndex )
	{
		if ( model == null )
			return null;

		// Lines outside any block are only colored when they are meta lines. Meta data other than
		// an issue marker or revert target throws.
		BlockRange block = model.findAt( lineIndex, BlockRelation.at );
		if ( block == null )
		{
			/*
			 * Handle issue blocks.
			 */
			if ( model.getChunk( lineIndex ) == LineKind.meta )
			{
				Object data = model.getLineData( lineIndex );
				if ( data instanceof IssueMarker )
					return colorScheme.getIssueBackground();
				else if ( data instanceof RevertTarget )
					return colorScheme.getChangeMarkerBackground();
				else
					throw new UnsupportedModeException();
			}
			return null;
		}

		ChangeType changeType = block.getChangeType();
		if ( changeType == ChangeType.added )
			return colorScheme.getAddedBackground( false );
		if ( changeType == ChangeType.removed )
			return colorScheme.getRemovedBackground( false );
		// Modified lines with an inner change get a different shade from those without.
		return colorScheme.getModifiedBackground( model.getInnerChange( lineIndex ) != null );
	}

	/**
	 * When the caret line changes, update the position display.
	 *
	 * @param caret the line at which the caret is moved
	 */
	@Override
	protected void onLineSelected( int caret )
	{
		lineNumberPainter.setCaretLine( caret );
	}

	/**
	 * Updates scroll synchronization.
	 */
	@Override
	protected void onScrolled( int horizontalOffset )
	{
		super.onScrolled( horizontalOffset );
		// scrollSync is only assigned in linkTo, so linkTo must run before any scrolling or
		// clearContent.
		scrollSync.sync();
	}

	/**
	 * Returns the offset for the given line, or -1 without content.
	 */
	@Override
	protected int getLineOffset( int index )
	{
		if ( model == null )
			return -1;

		return model.getOffset( index );
	}

	/**
	 * Returns whether the given line is a text line.
	 */
	@Override
	protected boolean isTextLine( int index )
	{
		return model != null && model.getLineKind( index ) == LineKind.text;
	}

	/**
	 * Sets the highlighting.
	 *
	 * @param highlighting the highlighting
	 */
	public void setHighlighting( @NotNull Highlighting highlighting )
	{
		if ( highlighting == null ) throwArgumentNull( 1 );

		highlighter.setHighlighting( highlighting );
	}

	/**
	 * Return the control for this text editor.
	 *
	 * @return the control, never <tt>null</tt>
	 */
	public Control getControl()
	{
		return styledText;
	}

	/**
	 * Return the control for the overview ruler.
	 *
	 * @return the control, never <tt>null</tt>
	 */
	Control getOverviewControl()
	{
		return overviewRuler;
	}

	/**
	 * Assigns data to the overview ruler.
	 *
	 * @param overviewData the data
	 */
	public void setOverviewData( OverviewData overviewData )
	{
		overviewRuler.setData( overviewData );
	}

	/**
	 * Sets the view font and updates the margin.
	 *
	 * @param font        the font to set
	 */
	public void setTextFont( @Nullable Font font )
	{
		styledText.setFont( font );
		updateMargins();
	}

	/**
	 * Clears the content.
	 */
	public void clearContent()
	{
		model = null;
		highlighter.setLines( null );
		lineNumberPainter.setLines( null );
		styleProvider = null;

		styledText.setText( "" );

		setFlipped( false );

		updateMargins();
		overviewRuler.setContent( 0, null, null );
		scrollSync.sync();
	}

	/**
	 * Assigns content to the editor and notifies data listeners.
	 *
	 * @param lines      the lines to assign
	 * @param isFlipping whether the side has been changed
	 * @param addons     additional comparison controls
	 */
	public void setContent( HashableLines lines, boolean isFlipping, List addons )
	{
		model = lines;

		highlighter.setLines( lines );
		lineNumberPainter.setLines( lines );
		// Text lines get computed foregrounds. Any other line is drawn entirely in the meta color.
		styleProvider = ( line, length, data ) ->
		{
			if ( lines.getChunk( line ) == LineKind.text )
				return computeForegrounds( line, length, data, lines );

			Color[] foregrounds = new Color[length];
			Arrays.fill( foregrounds, colorScheme.getMetaForeground() );
			return foregrounds;
		};
		assignLines( lines );

		setFlipped( isFlipping );

		updateLineBackgrounds();
		updateMargins();

		overviewRuler.setContent( lines.getLineCount(), addons, changeNavigator );
	}

	/**
	 * Computes a graphical region to highlight the given block.
	 */
	public ChangeRegion computeRegion( BlockRange range, boolean at, boolean after )
	{
		/*
		 * Compute the region.
		 */
		int top = styledText.getTopPixel();
		int firstChunkLine = range.getStartLine( viewSide );
		int lastChunkLine = range.getEndLine( viewSide );
		int start = styledText.getLinePixel( firstChunkLine ) + top;
		int end;
		// An empty range becomes a two-pixel marker at the line's top, e.g. line pixel 200 gives
		// start 199 and end 200. Otherwise, pixels 40 and 100 give 40 to 99.
		if ( lastChunkLine > firstChunkLine )
			end = styledText.getLinePixel( lastChunkLine ) + top - 1;
		else
		{
			end = start;
			start--;
		}

		/*
		 * Existence marker.
		 */
		boolean topOther = after && lastChunkLine > firstChunkLine;
		// The start marker applies only when the range has no lines on this side.
		boolean startOther = at && range.getLineCount( viewSide.getKind() ) == 0;

		return new ChangeRegion( topOther, startOther, start, end, range );
	}

	/**
	 * Provides scrolling synchronization to the other file text content.
	 */
	public void linkTo( DiffEditor other, Runnable scroller )
	{
		setScrollListener( scroller );

		// Scrolling is synchronized with exactly one other editor.
		scrollSync = new ScrollSynchronizer( styledText, Collections.singletonList( other.styledText ) );

		styledText.getHorizontalBar().addListener( SWT.Selection, ( e ) -> scrollSync.sync() );
	}

	/**
	 * Returns the side represented by this editor.
	 */
	CompareSide getSide()
	{
		return viewSide;
	}

	/**
	 * Returns either the next or the previous change.
	 *
	 * @param forward direction to look for
	 * @return the line or -1 if not found
	 */
	public int findChangeLine( boolean forward )
	{
		if ( model != null )
		{
			int current = getCaretLine();
			if ( forward )
			{
				// Forward searches start after the caret line. Backward searches start at the line
				// before it. Both return -1 without content or when nothing matches.
				for ( int i = current + 1; i < model.getLineCount(); i++ )
				{
					if ( model.getLineData( i ) instanceof RevertTarget )
						return i;
				}
			}
			else
			{
				for ( int i = current; i-- > 0; )
				{
					if ( model.getLineData( i ) instanceof RevertTarget )
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the line of the change.
	 */
	public int indexOfChange( RevertTarget change )
	{
		if ( model != null )
		{
			int length = model.getLineCount();
			for ( int i = 0; i < length; i++ )
			{
				// Lines are matched by identity, not equals.
				if ( model.getLineData( i ) == change )
					return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the changes layer which can be hidden.
	 */
	Layer getChangesLayer()
	{
		return changesLayer;
	}

	/**
	 * Updates all line background colors based on the loaded metadata.
	 */
	private void updateLineBackgrounds()
	{
		if ( model == null )
			return;

		for ( int i = 0; i < model.getLineCount(); i++ )
		{
			Color background = getLineBackground( i );
			styledText.setLineBackground( i, 1, background );
		}
	}

	/**
	 * Updates the left margin.
	 */
	private void updateMargins()
	{
		int width = lineNumberPainter.getWidth();
		styledText.setMargins( width, 0, 0, 0 );
	}

	/**
	 * Both indices report "0", since each null check guards the first parameter of its method.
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
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			default:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
		}
		throw error;
	}
}
