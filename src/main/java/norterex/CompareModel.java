/*
 * Shows two files side by side in two DiffEditors, one for each FileStore, inside one shell area.
 * The constructor builds the widgets and links the editors for scroll following. For each side it
 * attaches undo, focus tracking and listeners, then applies preferences and loads both files.
 * Edits schedule a single asynchronous recompute. Recompute splits both texts into lines, compares
 * them under the current settings, lays the result out as one LineMapping per side and hands each
 * mapping to its editor. A side counts as dirty while its widget text differs from the snapshot
 * taken at the last load or save. Pane adapts a side for merging, and EditorLayout places the
 * controls.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Two files side by side in one window: loads, compares, saves them and carries out the compare
 * tool's commands.
 */
final class CompareModel implements RecomputeTarget
{
	/**
	 * Preference key; applyPreferences treats a missing value as true.
	 */
	static final String SHOW_CURRENT_LINE = "compare.showCurrentLine";

	private final Shell shell;
	private final Composite area;
	private final FileStore leftFile;
	private final FileStore rightFile;
	private final CLabel leftLabel;
	private final CLabel rightLabel;
	private final DiffEditor left;
	private final DiffEditor right;
	private final ScrollBarLink scrollBar;
	private final SettingsHolder settingsHolder;
	private final PreferenceStore preferences;
	private final UndoManager undoManager = new UndoManager();
	private final FocusTracker focusTracker = new FocusTracker();
	private final Pane leftSide;
	private final Pane rightSide;
	/**
	 * Text as last loaded or saved; isDirty and the title stars compare the widgets against these.
	 */
	private String savedLeft = "";
	private String savedRight = "";
	/**
	 * Read by EditorLayout to place the editors beside each other or one above the other.
	 */
	private boolean beside = true;
	/**
	 * Set while an asyncExec recompute is pending, so a burst of edits causes only one recompute.
	 */
	private boolean recomputeScheduled;
	/**
	 * If setting the target's top index fires the target's own follow callback, this flag makes
	 * that call return at once instead of scrolling the source back.
	 */
	private boolean synchronizing;
	@Nullable
	private DiffEditor lastFocused;

	CompareModel( Shell shell, Path leftPath, Path rightPath, SettingsHolder settingsHolder, PreferenceStore preferences )
	{
		this.shell = shell;
		this.settingsHolder = settingsHolder;
		this.preferences = preferences;
		CompareResources resources = new CompareResources( shell.getDisplay() );
		FileIcons icons = new FileIcons( shell.getDisplay() );
		leftFile = new FileStore( leftPath );
		rightFile = new FileStore( rightPath );

		area = new Composite( shell, SWT.NONE );
		area.setLayout( new EditorLayout() );
		leftLabel = label( leftPath, icons );
		rightLabel = label( rightPath, icons );
		scrollBar = new ScrollBarLink( area );
		// Both editors receive the same MarkOptions object from the settings.
		MarkOptions markOptions = getSettings().getDisplayOptions();
		left = new DiffEditor( CompareSide.LEFT, resources, icons, scrollBar, leftFile, area, markOptions );
		right = new DiffEditor( CompareSide.RIGHT, resources, icons, scrollBar, rightFile, area, markOptions );
		// Each editor's callback scrolls the other one; follow decides whether it actually moves.
		left.linkTo( right, () -> follow( left, right ) );
		right.linkTo( left, () -> follow( right, left ) );
		scrollBar.link( left.getTextWidget(), right.getTextWidget() );
		shell.setImage( icons.getFileIcon() );

		leftSide = new Pane( left, leftFile );
		rightSide = new Pane( right, rightFile );
		for ( Pane pane : new Pane[] { leftSide, rightSide } )
		{
			StyledText text = pane.editor.getTextWidget();
			undoManager.attach( text );
			focusTracker.register( text, pane );
			// Edits only schedule a recompute, so typing several characters before the event loop
			// idles compares once.
			text.addListener( SWT.Modify, e -> scheduleRecompute() );
			text.addListener( SWT.FocusIn, e -> lastFocused = pane.editor );
			// Moving the caret can change which block is highlighted, so highlighting is
			// recomputed.
			text.addCaretListener( e -> updateHighlighting() );
		}
		// Fires, for example, after OK in the Compare Settings dialog.
		settingsHolder.addListener( this::recompute );
		applyPreferences();
		// Loading comes last, so its recompute runs with both editors and all listeners already
		// wired.
		load();
	}

	private CLabel label( Path path, FileIcons icons )
	{
		CLabel label = new CLabel( area, SWT.NONE );
		label.setImage( icons.getFileIcon() );
		label.setText( path.toAbsolutePath().toString() );
		return label;
	}

	Shell getShell()
	{
		return shell;
	}

	private CompareSettings getSettings()
	{
		return (CompareSettings) settingsHolder.get();
	}

	PreferenceStore getPreferences()
	{
		return preferences;
	}

	UndoManager getUndoManager()
	{
		return undoManager;
	}

	FocusTracker getFocusTracker()
	{
		return focusTracker;
	}

	MergeEditor getLeftSide()
	{
		return leftSide;
	}

	MergeEditor getRightSide()
	{
		return rightSide;
	}

	DiffEditor getLeftEditor()
	{
		return left;
	}

	DiffEditor getRightEditor()
	{
		return right;
	}

	/** The editor that has or last had the focus; the left one before either had it. */
	DiffEditor getCurrentEditor()
	{
		// The tracker reports the pane focused right now; if there is none, fall back to the last
		// focused editor.
		Object focused = focusTracker.getFocused();
		if ( focused instanceof Pane pane )
			return pane.editor;
		return lastFocused != null ? lastFocused : left;
	}

	/** Reads both files again; unsaved changes and the undo history are dropped. */
	void load()
	{
		try
		{
			savedLeft = leftFile.load();
			savedRight = rightFile.load();
		}
		catch ( IOException e )
		{
			showError( "Could not read the files: " + e.getMessage() );
			// On a read failure an error box is shown and the editor texts are not replaced.
			return;
		}
		// The texts are set outside undo recording and the history is then cleared, so loading
		// cannot be undone.
		undoManager.runUnrecorded( () ->
		{
			left.getTextWidget().setText( savedLeft );
			right.getTextWidget().setText( savedRight );
		} );
		undoManager.clear();
		recompute();
	}

	/** Writes each changed side to its file. */
	void save()
	{
		try
		{
			// A side is written only if it changed and its file is writable; the snapshot is set
			// from the widget text inside the save call. A changed read-only side therefore stays
			// dirty.
			if ( isDirty( left, savedLeft ) && leftFile.isWritable() )
				leftFile.save( savedLeft = text( left ) );
			if ( isDirty( right, savedRight ) && rightFile.isWritable() )
				rightFile.save( savedRight = text( right ) );
		}
		catch ( IOException e )
		{
			showError( "Could not save: " + e.getMessage() );
		}
		// The labels and title are refreshed even after a failed save.
		updateTitle();
	}

	boolean isDirty()
	{
		return isDirty( left, savedLeft ) || isDirty( right, savedRight );
	}

	private static boolean isDirty( DiffEditor editor, String saved )
	{
		return !text( editor ).equals( saved );
	}

	private static String text( DiffEditor editor )
	{
		return editor.getTextWidget().getText();
	}

	/** Closes the window; with unsaved changes the user is asked first. */
	void close()
	{
		if ( isDirty() )
		{
			MessageBox box = new MessageBox( shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL );
			box.setText( "Close" );
			box.setMessage( "Save the changes before closing?" );
			int answer = box.open();
			// Cancel keeps the window open; No disposes it without saving.
			if ( answer == SWT.CANCEL )
				return;
			if ( answer == SWT.YES )
				save();
		}
		shell.dispose();
	}

	private void scheduleRecompute()
	{
		// Example: three Modify events before the loop idles; the first schedules, the next two
		// return here, and the runnable clears the flag and recomputes once.
		if ( recomputeScheduled )
			return;
		recomputeScheduled = true;
		shell.getDisplay().asyncExec( () ->
		{
			recomputeScheduled = false;
			// The window may have been closed before the runnable runs.
			if ( !shell.isDisposed() )
				recompute();
		} );
	}

	/** Compares the two texts again under the current settings and shows the result. */
	@Override
	public void recompute()
	{
		// The settings are stored on every recompute, including recomputes started by the settings
		// listener.
		saveSettings();
		List<String> leftLines = LineMapping.split( text( left ) );
		List<String> rightLines = LineMapping.split( text( right ) );
		DiffItems items = BlockBuilder.compare( leftLines, rightLines, getSettings().toCompareOptions() );
		// Index 0 of the result is the left side's mapping and index 1 the right side's.
		LineMapping[] mappings = BlockBuilder.layout( leftFile.getPath().getFileName().toString(), leftLines, rightFile.getPath().getFileName().toString(), rightLines, items );
		show( left, mappings[0] );
		show( right, mappings[1] );
		updateHighlighting();
		updateTitle();
	}

	private static void show( DiffEditor editor, LineMapping mapping )
	{
		StyledText text = editor.getTextWidget();
		// Clears the line backgrounds left by the previous result before the new mapping is set.
		text.setLineBackground( 0, text.getLineCount(), null );
		editor.setContent( mapping, false, null );
	}

	void saveSettings()
	{
		getSettings().save( preferences );
	}

	/**
	 * Returns the change at the caret of the current editor: the block holding the caret line, or
	 * a block without lines on that side right before or after it.
	 */
	@Nullable
	BlockRange getChangeAtCaret()
	{
		DiffEditor editor = getCurrentEditor();
		// An editor with no model has no change to report.
		if ( editor.model == null )
			return null;
		int line = editor.getCaretLine();
		// Tries the block holding the line first, then one just before it, then one just after it.
		BlockRange block = editor.model.findAt( line, BlockRelation.at );
		if ( block == null )
			block = editor.model.findAt( line, BlockRelation.before );
		if ( block == null )
			block = editor.model.findAt( line, BlockRelation.after );
		return block;
	}

	/**
	 * Moves the caret of the current editor to the previous or next change, and the other editor
	 * to the same change.
	 */
	void navigate( boolean forward )
	{
		DiffEditor editor = getCurrentEditor();
		int line = editor.findChangeLine( forward );
		// A negative line means no change in that direction, and nothing moves.
		if ( line < 0 )
			return;
		editor.selectLine( line );
		DiffEditor other = editor == left ? right : left;
		if ( editor.model != null && editor.model.getLineData( line ) instanceof BlockRange block )
			other.selectLine( Math.min( block.getStartLine( other.getSide() ), other.getTextWidget().getLineCount() - 1 ) );
	}

	/**
	 * Finds the text in the editor from its caret on, selects it and marks all lines that hold it
	 * in the overview ruler; returns whether it was found.
	 */
	boolean find( DiffEditor editor, String what, boolean forward )
	{
		StyledText text = editor.getTextWidget();
		String content = text.getText();
		// An empty search returns before the overview ruler is touched, so earlier marks stay.
		if ( what.isEmpty() )
			return false;
		Point selection = text.getSelection();
		// Forward search starts at the selection end and backward search just before its start, so
		// repeating a find moves past the current match; with selection (10,13) a forward search
		// starts at 13.
		int index = forward ? content.indexOf( what, selection.y ) : content.lastIndexOf( what, selection.x - 1 );
		if ( index < 0 )
			index = forward ? content.indexOf( what ) : content.lastIndexOf( what );
		int[] lines = matchLines( content, what );
		// The ruler is set even when nothing matches; an empty line list then clears the old
		// marks.
		editor.setOverviewData( new OverviewData( lines, shell.getDisplay().getSystemColor( SWT.COLOR_DARK_YELLOW ) ) );
		if ( index < 0 )
			return false;
		text.setSelection( index, index + what.length() );
		text.showSelection();
		return true;
	}

	private static int[] matchLines( String content, String what )
	{
		List<String> lines = content.lines().toList();
		// Line indices follow String.lines, which splits at \n, \r and \r\n.
		return java.util.stream.IntStream.range( 0, lines.size() ).filter( i -> lines.get( i ).contains( what ) ).toArray();
	}

	boolean isBeside()
	{
		return beside;
	}

	void setLayout( boolean beside )
	{
		this.beside = beside;
		// Lays out the area again so EditorLayout applies the new flag.
		area.layout( true );
	}

	/** Shows the current-line frame as the preference says. */
	void applyPreferences()
	{
		boolean show = preferences.getBoolean( SHOW_CURRENT_LINE, true );
		left.setShowCurrentLine( show );
		right.setShowCurrentLine( show );
	}

	/** Shows or hides the change frames as the display options say. */
	void applyDisplayOptions()
	{
		boolean show = getSettings().getDisplayOptions().showChangeFrames.get();
		left.getChangesLayer().setVisible( show );
		right.getChangesLayer().setVisible( show );
	}

	/** Scrolls the other editor to the line that corresponds to the top line of the given one. */
	void synchronizeScrolling( boolean fromLeft )
	{
		follow( fromLeft ? left : right, fromLeft ? right : left );
	}

	private void follow( DiffEditor source, DiffEditor target )
	{
		// Skips while a follow is in progress, when synchronized scrolling is off, or when the
		// source has no LineMapping.
		if ( synchronizing || !getSettings().getSynchronizeScrolling().get() || !(source.model instanceof LineMapping mapping) )
			return;
		int top = source.getTextWidget().getTopIndex();
		int mapped = top;
		// Blocks are walked in order up to the first that starts below the top line; the last
		// block reached decides the mapped line. Example: a source block spanning 10 to 20 and a
		// target block spanning 10 to 15, with top 14, give 10 + 4*5/10 = 12. Top 25, past that
		// block, gives 15 + 25 - 20 = 20.
		for ( BlockRange block : mapping.getBlocks() )
		{
			int start = block.getStartLine( source.getSide() );
			int end = block.getEndLine( source.getSide() );
			if ( start > top )
				break;
			int targetStart = block.getStartLine( target.getSide() );
			int targetEnd = block.getEndLine( target.getSide() );
			// Math.max keeps the divisor at least one.
			mapped = top < end ? targetStart + (top - start) * (targetEnd - targetStart) / Math.max( 1, end - start ) : targetEnd + top - end;
		}
		synchronizing = true;
		try
		{
			target.getTextWidget().setTopIndex( mapped );
		}
		finally
		{
			// The flag is reset even if setTopIndex throws.
			synchronizing = false;
		}
	}

	private void updateHighlighting()
	{
		// Both editors get the same Highlighting, so they mark the same block.
		Highlighting highlighting = new Highlighting( getChangeAtCaret() );
		left.setHighlighting( highlighting );
		right.setHighlighting( highlighting );
	}

	private void updateTitle()
	{
		boolean leftDirty = isDirty( left, savedLeft );
		boolean rightDirty = isDirty( right, savedRight );
		leftLabel.setText( (leftDirty ? "*" : "") + leftFile.getPath().toAbsolutePath() );
		rightLabel.setText( (rightDirty ? "*" : "") + rightFile.getPath().toAbsolutePath() );
		// Example title: "a.txt - b.txt * - Compare" when either side is dirty.
		shell.setText( leftFile.getPath().getFileName() + " - " + rightFile.getPath().getFileName() + (leftDirty || rightDirty ? " *" : "") + " - Compare" );
	}

	private void showError( String message )
	{
		MessageBox box = new MessageBox( shell, SWT.ICON_ERROR | SWT.OK );
		box.setText( "Compare" );
		box.setMessage( message );
		box.open();
	}

	/** One side as {@link MergeApplier} edits it. */
	private final class Pane implements MergeEditor
	{
		final DiffEditor editor;
		final FileStore file;

		Pane( DiffEditor editor, FileStore file )
		{
			this.editor = editor;
			this.file = file;
		}

		@Override
		public boolean isEnabled()
		{
			return editor.getTextWidget().isEnabled();
		}

		@Override
		public FileStore getEditConfig()
		{
			return file;
		}

		@Override
		public boolean isWritable()
		{
			// Writing needs both a writable file and an editable widget.
			return file.isWritable() && editor.getTextWidget().getEditable();
		}

		@Override
		public LineMapping getLineMapping()
		{
			// The cast requires the editor's model to be a LineMapping.
			return (LineMapping) editor.model;
		}

		@Override
		@Nullable
		public MergeChange findNextChange( MergeChange change )
		{
			List<BlockRange> blocks = getLineMapping().getBlocks();
			int index = blocks.indexOf( change );
			// Returns null when the change is not among the blocks or is the last block.
			return index >= 0 && index + 1 < blocks.size() ? blocks.get( index + 1 ) : null;
		}

		@Override
		public void selectChange( MergeChange change )
		{
			// Clamped so that a block starting past the last line selects the last line.
			editor.selectLine( Math.min( ((BlockRange) change).getStartLine( editor.getSide() ), editor.getTextWidget().getLineCount() - 1 ) );
		}

		@Override
		public void requestFocus()
		{
			editor.getTextWidget().setFocus();
		}

		@Override
		public int getLineCount()
		{
			return editor.getTextWidget().getLineCount();
		}

		@Override
		public String getLine( int index )
		{
			return editor.getTextWidget().getLine( index );
		}

		@Override
		public String[] getLines( int begin, int end )
		{
			String[] lines = new String[end - begin];
			for ( int i = begin; i < end; i++ )
				lines[i - begin] = getLine( i );
			return lines;
		}

		@Override
		public void replaceLines( int begin, int end, String[] lines )
		{
			StyledText text = editor.getTextWidget();
			String delimiter = text.getLineDelimiter();
			int start = text.getOffsetAtLine( begin );
			// Replacing through the last line, which has no line break, leaves the new last line
			// without one too.
			boolean toEnd = end >= text.getLineCount();
			int stop = toEnd ? text.getCharCount() : text.getOffsetAtLine( end );
			String replacement = toEnd ? String.join( delimiter, lines ) : lines.length == 0 ? "" : String.join( delimiter, lines ) + delimiter;
			text.replaceTextRange( start, stop - start, replacement );
		}
	}

	/**
	 * Lays out the file labels, the editors with their overview rulers and the shared scroll bar:
	 * the left editor beside or over the right one.
	 */
	private final class EditorLayout extends Layout
	{
		@Override
		protected Point computeSize( Composite composite, int wHint, int hHint, boolean flushCache )
		{
			// Without size hints the area asks for 900 by 600 pixels.
			return new Point( wHint == SWT.DEFAULT ? 900 : wHint, hHint == SWT.DEFAULT ? 600 : hHint );
		}

		@Override
		protected void layout( Composite composite, boolean flushCache )
		{
			Rectangle r = composite.getClientArea();
			// The shared scroll bar takes its width off the right edge; each editor gives up ruler
			// pixels for its overview ruler.
			int bar = scrollBar.getControl().computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;
			int ruler = left.getOverviewControl().computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;
			int labelHeight = leftLabel.computeSize( SWT.DEFAULT, SWT.DEFAULT ).y;
			int width = r.width - bar;
			if ( beside )
			{
				// The right side gets width - half, so an odd pixel goes to it; a width of 801
				// splits into 400 and 401.
				int half = width / 2;
				place( leftLabel, left, r.x, r.y, half, r.height, labelHeight, ruler );
				place( rightLabel, right, r.x + half, r.y, width - half, r.height, labelHeight, ruler );
			}
			else
			{
				int half = r.height / 2;
				place( leftLabel, left, r.x, r.y, width, half, labelHeight, ruler );
				place( rightLabel, right, r.x, r.y + half, width, r.height - half, labelHeight, ruler );
			}
			// The scroll bar starts below the label row and runs to the bottom of the area.
			scrollBar.getControl().setBounds( r.x + width, r.y + labelHeight, bar, r.height - labelHeight );
		}

		private void place( CLabel label, DiffEditor editor, int x, int y, int width, int height, int labelHeight, int ruler )
		{
			label.setBounds( x, y, width, labelHeight );
			// The editor fills its cell minus the ruler, and the ruler sits at the cell's right
			// edge.
			editor.getControl().setBounds( x, y + labelHeight, width - ruler, height - labelHeight );
			editor.getOverviewControl().setBounds( x + width - ruler, y + labelHeight, ruler, height - labelHeight );
		}
	}
}
