package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * The changes of a {@link DiffEditor}, read from its model.
 */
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
		return editor.model instanceof LineMapping mapping ? mapping.getBlocks() : Collections.emptyList();
	}

	@Override
	public int getLine( BlockRange change )
	{
		return change.getStartLine( side );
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
