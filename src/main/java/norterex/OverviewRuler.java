/*
 * Paints a thin vertical bar for a file: a frame for the visible lines, a block for each change
 * from the navigator, and thin marks for the extra lines of OverviewData. toY maps line numbers to
 * y, scaled to the client height. Each setter stores its value and asks for a redraw; a mouse
 * click jumps to the change whose start lies nearest.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * A narrow bar showing where the changes of a whole file lie and which part is visible; a click
 * on a change goes there.
 */
final class OverviewRuler extends Canvas
{
	private int lineCount;
	@Nullable
	private ChangeNavigator navigator;
	@Nullable
	private OverviewData data;
	private int firstVisible;
	private int lastVisible;

	OverviewRuler( Composite parent )
	{
		super( parent, SWT.DOUBLE_BUFFERED );
		addPaintListener( e -> paint( e.gc ) );
		addListener( SWT.MouseDown, e -> click( e.y ) );
	}

	@Override
	public Point computeSize( int wHint, int hHint, boolean changed )
	{
		// Fixed width of 14 pixels; the height follows the hint, or 100 without one.
		return new Point( 14, hHint == SWT.DEFAULT ? 100 : hHint );
	}

	/** Sets the line count and the changes; the extra controls of a comparison are not shown here. */
	void setContent( int lineCount, @Nullable List addons, @Nullable ChangeNavigator navigator )
	{
		this.lineCount = lineCount;
		this.navigator = navigator;
		redraw();
	}

	void setData( @Nullable OverviewData data )
	{
		this.data = data;
		redraw();
	}

	void setVisibleRange( int first, int last )
	{
		// An unchanged range causes no redraw.
		if ( first != firstVisible || last != lastVisible )
		{
			firstVisible = first;
			lastVisible = last;
			redraw();
		}
	}

	private int toY( int line )
	{
		return lineCount == 0 ? 0 : (int) ((long) line * (getClientArea().height - 4) / lineCount) + 2;
	}

	private void paint( GC gc )
	{
		Rectangle area = getClientArea();
		gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
		gc.fillRectangle( area );
		if ( lineCount == 0 )
			return;
		gc.setForeground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_NORMAL_SHADOW ) );
		// The frame runs from the first visible line to just past the last, at least 3 pixels tall
		// so a small range stays visible.
		gc.drawRectangle( 0, toY( firstVisible ), area.width - 1, Math.max( 3, toY( lastVisible + 1 ) - toY( firstVisible ) ) );
		if ( navigator != null )
		{
			for ( BlockRange change : navigator.getChanges() )
			{
				gc.setBackground( navigator.getColor( change ) );
				int y = toY( navigator.getLine( change ) );
				// Each change block is inset 2 pixels and at least 3 pixels tall, so a change of
				// one line or none still shows.
				gc.fillRectangle( 2, y, area.width - 4, Math.max( 3, toY( navigator.getLine( change ) + navigator.getLineCount( change ) ) - y ) );
			}
		}
		if ( data != null )
		{
			gc.setBackground( data.color );
			// Marks are drawn last, over the changes, as 2-pixel bars inset 4 pixels.
			for ( int line : data.lines )
				gc.fillRectangle( 4, toY( line ), area.width - 8, 2 );
		}
	}

	private void click( int y )
	{
		if ( navigator == null )
			return;
		BlockRange best = null;
		for ( BlockRange change : navigator.getChanges() )
		{
			// Keeps the change whose start is nearest the click; on a tie the earlier change
			// stays.
			if ( best == null || Math.abs( toY( navigator.getLine( change ) ) - y ) < Math.abs( toY( navigator.getLine( best ) ) - y ) )
				best = change;
		}
		if ( best != null )
			navigator.goTo( best );
	}
}
