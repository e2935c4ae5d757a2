package norterex;

/** The lines of a {@link DiffEditor} as its painters see them: file line numbers and line data. */
final class DiffLineSource
{
	private final DiffEditor editor;

	DiffLineSource( DiffEditor editor )
	{
		this.editor = editor;
	}

	/** Returns the 1-based number of the line in its file, or 0 for a meta line. */
	int getLineNumber( int index )
	{
		if ( editor.model == null || index >= editor.model.getLineCount() || !editor.isTextLine( index ) )
			return 0;
		return editor.getLineOffset( index ) + 1;
	}

	Object getData( int index )
	{
		return editor.model == null || index >= editor.model.getLineCount() ? null : editor.model.getLineData( index );
	}
}
