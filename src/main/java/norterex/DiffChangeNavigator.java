/*
 * Lists the changes of one side of a diff editor and, for each, gives its line, its size, its
 * marker color and where to move the caret. getChanges reads the editor's current model through
 * blocksOf. Lines, sizes and jump targets are measured on this navigator's side, and colors come
 * from the shared resources.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/** The changes of a {@link DiffEditor}, read from its model. */
final class DiffChangeNavigator implements ChangeNavigator
{
	private final DiffEditor editor;
	private final CompareSide side;
	private final CompareResources resources;

	DiffChangeNavigator( DiffEditor editor, CompareSide side, CompareResources resources )
	{
		this.editor = editor;
		this.side = side;
		this.resources = resources;
	}

	@Override
	public List<BlockRange> getChanges()
	{
		return blocksOf( editor.model, side.getKind() );
	}

	/**
	 * The blocks of the lines in order: those of a comparison as it holds them, those of other
	 * lines as they are found line by line.
	 */
	static List<BlockRange> blocksOf( @Nullable HashableLines lines, EditorSide side )
	{
		// A LineMapping already holds its blocks, so they are returned without scanning.
		if ( lines instanceof LineMapping mapping )
			return mapping.getBlocks();
		List<BlockRange> blocks = new ArrayList<>();
		if ( lines == null )
			return blocks;
		// The loop runs to the line count inclusive so that a block after the last line, with no
		// lines on this side, is still found by the before lookup.
		for ( int i = 0; i <= lines.getLineCount(); i++ )
		{
			BlockRange empty = lines.findAt( i, BlockRelation.before );
			if ( empty != null && empty.lineCount( side ) == 0 )
				blocks.add( empty );
			BlockRange block = i < lines.getLineCount() ? lines.findAt( i, BlockRelation.at ) : null;
			// findAt returns a block at each of its lines, so checking the start keeps one entry
			// per block.
			if ( block != null && block.start( side ) == i )
				blocks.add( block );
		}
		return blocks;
	}

	@Override
	public int getLine( BlockRange change )
	{
		return change.getStartLine( side );
	}

	@Override
	public int getLineCount( BlockRange change )
	{
		return change.getLineCount( side.getKind() );
	}

	@Override
	public Color getColor( BlockRange change )
	{
		return resources.getMarkerColor( change.getChangeType() );
	}

	@Override
	public void goTo( BlockRange change )
	{
		int line = editor.indexOfChange( change );
		editor.selectLine( line >= 0 ? line : Math.min( change.getStartLine( side ), editor.getTextWidget().getLineCount() - 1 ) );
	}
}
