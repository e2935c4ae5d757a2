/*
 * Draws frames around the changed blocks over one side's StyledText while it paints, using the
 * lines given to setLines and the block emphasized through setHighlighting. paint draws nothing
 * until lines are set, or while the layer is hidden or change frames are switched off in
 * MarkOptions. setHighlighting redraws the whole widget, so the previous and the new current block
 * are both repainted.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

/**
 * Frames the changed blocks of a {@link DiffEditor} on its changes layer: a block without lines on
 * this side as a line where the other side's lines belong, the emphasized block thicker. A side
 * that cannot be edited gets dotted frames.
 */
final class DiffChangeHighlighter implements ChangeHighlighter
{
	private final DiffEditor editor;
	private final StyledText styledText;
	private final CompareResources resources;
	private final MarkOptions markOptions;
	private final Layer layer;
	private final FileStore fileStore;
	@Nullable
	private HashableLines lines;
	/**
	 * Stays NONE until setHighlighting is called; paint compares its current block with each block
	 * using equals.
	 */
	private Highlighting highlighting = Highlighting.NONE;

	DiffChangeHighlighter( DiffEditor editor, StyledText styledText, CompareResources resources, MarkOptions markOptions, Layer layer, FileStore fileStore )
	{
		this.editor = editor;
		this.styledText = styledText;
		this.resources = resources;
		this.markOptions = markOptions;
		this.layer = layer;
		this.fileStore = fileStore;
	}

	@Override
	public void setLines( @Nullable HashableLines lines )
	{
		this.lines = lines;
	}

	@Override
	public void setHighlighting( Highlighting highlighting )
	{
		this.highlighting = highlighting;
		styledText.redraw();
	}

	@Override
	public void paint( int firstLine, int lastLine, Rectangle bounds, Event event )
	{
		if ( lines == null || !layer.isVisible() || !markOptions.showChangeFrames.get() )
			return;
		int top = styledText.getTopPixel();
		// Frames are dotted when the file's edit mode is NONE and solid otherwise.
		event.gc.setLineStyle( fileStore.getEditMode() == EditMode.NONE ? SWT.LINE_DOT : SWT.LINE_SOLID );
		for ( BlockRange block : DiffChangeNavigator.blocksOf( lines, editor.getSide().getKind() ) )
		{
			int start = block.getStartLine( editor.getSide() );
			// Skips blocks entirely outside the painted lines; with lastLine + 1 a block starting
			// at lastLine + 1 is still drawn, while one starting at lastLine + 2 is skipped.
			if ( block.getEndLine( editor.getSide() ) < firstLine || start > lastLine + 1 )
				continue;
			// The region's pixels count from the top of the document, so subtracting getTopPixel
			// turns them into widget coordinates.
			ChangeRegion region = editor.computeRegion( block, true, true );
			event.gc.setForeground( resources.getMarkerColor( block.getChangeType() ) );
			// The emphasized block is drawn two pixels wide and all others one pixel.
			event.gc.setLineWidth( block.equals( highlighting.current ) ? 2 : 1 );
			int x = styledText.getLeftMargin();
			// With startOther the block has no lines on this side, so a single horizontal line at
			// region.end marks where the other side's lines belong; otherwise a rectangle runs
			// from the left margin to the right edge.
			if ( region.startOther )
				event.gc.drawLine( x, region.end - top, bounds.width, region.end - top );
			else
				event.gc.drawRectangle( x, region.start - top, bounds.width - x - 1, region.end - region.start );
		}
		// Restores width 1 and solid lines so that later painting on this GC starts from those
		// values.
		event.gc.setLineWidth( 1 );
		event.gc.setLineStyle( SWT.LINE_SOLID );
	}
}
