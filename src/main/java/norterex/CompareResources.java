package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/** The colors and the font of the compare editors. */
final class CompareResources
{
	private final Color added = new Color( 214, 245, 214 );
	private final Color addedInner = new Color( 232, 250, 232 );
	private final Color removed = new Color( 250, 214, 214 );
	private final Color removedInner = new Color( 252, 232, 232 );
	private final Color modified = new Color( 214, 228, 250 );
	private final Color modifiedInner = new Color( 232, 240, 252 );
	private final Color innerChange = new Color( 150, 190, 250 );
	private final Color issue = new Color( 250, 240, 200 );
	private final Color changeMarker = new Color( 235, 235, 235 );
	private final Color meta = new Color( 128, 128, 128 );
	private final Color currentLine = new Color( 160, 160, 160 );
	private final Font font;

	CompareResources( Display display )
	{
		FontData data = display.getSystemFont().getFontData()[0];
		font = new Font( display, "Monospace", data.getHeight(), SWT.NORMAL );
		display.disposeExec( font::dispose );
	}

	Font getFont()
	{
		return font;
	}

	/** The background of added lines; the lighter shade for lines with inner-line changes. */
	Color getAddedBackground( boolean inner )
	{
		return inner ? addedInner : added;
	}

	Color getRemovedBackground( boolean inner )
	{
		return inner ? removedInner : removed;
	}

	Color getModifiedBackground( boolean inner )
	{
		return inner ? modifiedInner : modified;
	}

	/** The background of the changed characters of an inner-line change. */
	Color getInnerChangeBackground()
	{
		return innerChange;
	}

	Color getIssueBackground()
	{
		return issue;
	}

	Color getChangeMarkerBackground()
	{
		return changeMarker;
	}

	Color getMetaForeground()
	{
		return meta;
	}

	Color getCurrentLineColor()
	{
		return currentLine;
	}

	/** The color of a change of the given type in the gutter and the overview ruler. */
	Color getMarkerColor( ChangeType type )
	{
		return type == ChangeType.added ? new Color( 60, 170, 60 ) : type == ChangeType.removed ? new Color( 210, 70, 70 ) : new Color( 70, 120, 210 );
	}
}
