/*
 * Drives one SWT slider from whichever of two linked editors is active. Only the active editor's
 * reports move the slider, and dragging the slider scrolls that editor.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;
import org.jetbrains.annotations.Nullable;

/**
 * The one vertical scroll bar of both editors: it follows the editor that scrolled last and
 * scrolls that editor when dragged.
 */
final class ScrollBarLink
{
	private final Slider slider;
	@Nullable
	private StyledText left;
	@Nullable
	private StyledText right;
	@Nullable
	private StyledText active;

	ScrollBarLink( Composite parent )
	{
		slider = new Slider( parent, SWT.VERTICAL );
		slider.addListener( SWT.Selection, e ->
		{
			if ( active != null )
				active.setTopPixel( slider.getSelection() );
		} );
	}

	Slider getControl()
	{
		return slider;
	}

	void link( StyledText left, StyledText right )
	{
		this.left = left;
		this.right = right;
		this.active = left;
	}

	void setLeftTopPixel( int topPixel )
	{
		report( left, topPixel );
	}

	void setRightTopPixel( int topPixel )
	{
		report( right, topPixel );
	}

	private void report( @Nullable StyledText text, int topPixel )
	{
		if ( text == null || slider.isDisposed() )
			return;
		// The focused editor becomes the active one; reports from the other editor are ignored.
		// Before link is called, both sides are null, so nothing happens.
		if ( text.isFocusControl() )
			active = text;
		if ( text != active )
			return;
		int visible = text.getClientArea().height;
		int total = Math.max( visible, text.getLineCount() * text.getLineHeight() );
		// The maximum is the content height but at least the visible height. For example, 50 lines
		// of 16 pixels in a 400-pixel area give a maximum of 800, a thumb of 400, an increment of
		// 16 and a page increment of 384.
		slider.setValues( topPixel, 0, total, Math.max( 1, visible ), text.getLineHeight(), Math.max( 1, visible - text.getLineHeight() ) );
	}
}
