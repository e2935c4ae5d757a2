package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

/** Draws the decorations of the changed blocks over an editor's text. */
interface ChangeHighlighter
{
	void setLines( @Nullable HashableLines lines );

	void setHighlighting( Highlighting highlighting );

	void paint( int firstLine, int lastLine, Rectangle bounds, Event event );
}
