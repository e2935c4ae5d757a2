package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

/** Styles the characters of each line and frames the caret line. */
final class LineStyler
{
	private final StyledText styledText;
	private final DiffLineSource lines;
	private final CompareResources resources;

	LineStyler( StyledText styledText, DiffLineSource lines, CompareResources resources )
	{
		this.styledText = styledText;
		this.lines = lines;
		this.resources = resources;
	}

	/** Frames the caret line in the given color, if any. */
	void paint( Event event, @Nullable Color highlight )
	{
		if ( highlight == null )
			return;
		int line = styledText.getLineAtOffset( styledText.getCaretOffset() );
		int y = styledText.getLinePixel( line );
		event.gc.setForeground( highlight );
		event.gc.drawRectangle( 0, y, styledText.getClientArea().width - 1, styledText.getLineHeight( styledText.getOffsetAtLine( line ) ) - 1 );
	}

	/**
	 * Turns the provider's colors into style ranges; characters in the inner-change color get it
	 * as their background.
	 */
	void applyStyles( LineStyleEvent event, @Nullable LineColorProvider provider )
	{
		if ( provider == null )
			return;
		int line = styledText.getLineAtOffset( event.lineOffset );
		Color[] colors = provider.getForegrounds( line, event.lineText.length(), lines.getData( line ) );
		List<StyleRange> ranges = new ArrayList<>();
		for ( int i = 0; i < colors.length; )
		{
			int j = i;
			while ( j < colors.length && colors[j] == colors[i] )
				j++;
			StyleRange range = new StyleRange();
			range.start = event.lineOffset + i;
			range.length = j - i;
			if ( colors[i] == resources.getInnerChangeBackground() )
				range.background = colors[i];
			else
				range.foreground = colors[i];
			ranges.add( range );
			i = j;
		}
		event.styles = ranges.toArray( new StyleRange[0] );
	}
}
