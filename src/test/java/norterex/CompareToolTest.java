/*
 * Tests CompareTool on two files written to a temp directory, driving it through
 * ActionRegistry.perform with DiffToolActions and CompareMenuActions keys and checking the block
 * count, editor text, caret line and files on disk. perform returns whether the action ran, so a
 * false result shows a disabled command. Other tests call LineMapping.split, BlockBuilder.compare,
 * CompareOptions and LineComparator directly, without a UI.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareToolTest
{
	private static final String LEFT = "line one\nline two\nalpha beta\nfour\n    six\nseven\n";
	private static final String RIGHT = "line one\nline 2\nalpha BETA\nfour\nsix\nseven\neight\n";

	private static Display display;

	@TempDir
	Path dir;

	private Shell shell;

	@BeforeAll
	static void createDisplay()
	{
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay()
	{
		display.dispose();
	}

	@AfterEach
	void closeShell()
	{
		if ( shell != null && !shell.isDisposed() )
			shell.dispose();
	}

	/**
	 * Writes both files, opens the tool in a 900 by 500 shell with its config under dir/config,
	 * and pumps until the UI is idle.
	 */
	private CompareTool open( String left, String right ) throws Exception
	{
		Files.writeString( dir.resolve( "left.txt" ), left );
		Files.writeString( dir.resolve( "right.txt" ), right );
		shell = new Shell( display );
		shell.setSize( 900, 500 );
		CompareTool tool = new CompareTool( shell, dir.resolve( "left.txt" ), dir.resolve( "right.txt" ), dir.resolve( "config" ) );
		shell.open();
		pump();
		return tool;
	}

	private static void pump()
	{
		// Dispatches until no event is waiting and never sleeps, so it returns at once when the
		// queue is empty.
		while ( display.readAndDispatch() )
		{
		}
	}

	private static int blockCount( CompareModel model )
	{
		// The left editor's model is cast to LineMapping to count the diff blocks.
		return ((LineMapping) model.getLeftEditor().model).getBlocks().size();
	}

	private static String text( DiffEditor editor )
	{
		return editor.getTextWidget().getText();
	}

	/**
	 * Three differences walked by Next Difference, Ignore Whitespace leaves two, Take Left on the
	 * second copies it to the right, Undo restores and Save writes the right file.
	 */
	@Test
	void compareTakeUndoAndSave() throws Exception
	{
		CompareTool tool = open( LEFT, RIGHT );
		CompareModel model = tool.getModel();
		ActionRegistry actions = tool.getRegistry();
		DiffEditor left = model.getLeftEditor();
		assertEquals( 3, blockCount( model ) );

		assertTrue( actions.perform( DiffToolActions.gotoNextDiffAction ) );
		assertEquals( 1, left.getCaretLine() );
		assertTrue( actions.perform( DiffToolActions.gotoNextDiffAction ) );
		assertEquals( 4, left.getCaretLine() );
		assertTrue( actions.perform( DiffToolActions.gotoNextDiffAction ) );
		assertEquals( 5, left.getCaretLine() );

		// Ignoring whitespace drops the "    six" versus "six" block, leaving two.
		assertTrue( actions.perform( DiffToolActions.ignoreWhitespacesAction ) );
		assertEquals( 2, blockCount( model ) );

		left.selectLine( 0 );
		actions.perform( DiffToolActions.gotoNextDiffAction );
		actions.perform( DiffToolActions.gotoNextDiffAction );
		assertTrue( actions.perform( DiffToolActions.takeLeftAction ) );
		pump();
		// RIGHT without "eight\n": taking the left side removes the added line, leaving only the
		// first block.
		String taken = "line one\nline 2\nalpha BETA\nfour\nsix\nseven\n";
		assertEquals( taken, text( model.getRightEditor() ) );
		assertEquals( 1, blockCount( model ) );

		assertTrue( actions.perform( CompareMenuActions.undoKey ) );
		pump();
		assertEquals( RIGHT, text( model.getRightEditor() ) );
		assertTrue( actions.perform( CompareMenuActions.redoKey ) );
		pump();
		assertEquals( taken, text( model.getRightEditor() ) );

		assertTrue( actions.perform( CompareMenuActions.saveKey ) );
		// Save writes only the right file; the left file keeps LEFT.
		assertEquals( taken, Files.readString( dir.resolve( "right.txt" ) ) );
		assertEquals( LEFT, Files.readString( dir.resolve( "left.txt" ) ) );
		assertFalse( model.isDirty() );
	}

	/**
	 * Which blocks are found: whitespace and case changes count unless ignored.
	 */
	@Test
	void ignoredChangesLeaveBlocksOut()
	{
		List<String> left = LineMapping.split( "a b\n  x\nCase\nsame\n" );
		List<String> right = LineMapping.split( "a  b\nx\ncase\nsame\n" );
		assertEquals( 1, BlockBuilder.compare( left, right, options( false, false ) ).getItems().size() );
		List<?> blocks = BlockBuilder.compare( left, right, options( true, false ) ).getItems();
		assertEquals( List.of( new BlockRange( 2, 3, 2, 3 ) ), blocks );
		assertEquals( 0, BlockBuilder.compare( left, right, options( true, true ) ).getItems().size() );
		assertEquals( 1, BlockBuilder.compare( left, right, new CompareOptions( WhitespaceIgnoreType.leading_and_trailing, true, false, false, InnerLineComparisonType.ALPHA_NUMERIC,
				new BlockBuildOptions( false, false ) ) ).getItems().size() );

		// Equivalence here ignores the third flag, which differs in both comparisons, but not the
		// second BlockBuildOptions flag, which alone decides the result.
		assertFalse( CompareOptions.isEquivalent( options( true, false ), new CompareOptions( WhitespaceIgnoreType.all, false, true, true, InnerLineComparisonType.ALPHA_NUMERIC,
				new BlockBuildOptions( false, true ) ) ) );
		assertTrue( CompareOptions.isEquivalent( options( true, false ), new CompareOptions( WhitespaceIgnoreType.all, false, true, true, InnerLineComparisonType.ALPHA_NUMERIC,
				new BlockBuildOptions( false, false ) ) ) );
		assertFalse( CompareOptions.isEquivalent( options( true, false ), options( false, false ) ) );
	}

	private static CompareOptions options( boolean ignoreWhitespace, boolean ignoreCase )
	{
		return new CompareOptions( ignoreWhitespace ? WhitespaceIgnoreType.all : WhitespaceIgnoreType.none, ignoreCase, false, true, InnerLineComparisonType.ALPHA_NUMERIC, new BlockBuildOptions( false, false ) );
	}

	/**
	 * Inner-line changes: the changed words, nothing when too much of the line changed.
	 */
	@Test
	void innerLineChanges()
	{
		LineComparator words = options( false, false ).createComparator( false );
		// ranges[0] is the left side and ranges[1] the right; "alpha " is 6 characters, so "beta"
		// spans 6 to 10.
		int[][] ranges = words.compare( "alpha beta gamma\n", "alpha BETA gamma\n" );
		assertEquals( List.of( 6, 10 ), List.of( ranges[0][0], ranges[0][1] ) );
		assertEquals( List.of( 6, 10 ), List.of( ranges[1][0], ranges[1][1] ) );
		// Every word differs, so no inner-line ranges are returned.
		assertEquals( null, words.compare( "one two three", "four five six" ) );
	}

	/**
	 * A take that reaches the end of the source also replaces the target's empty last line, so the
	 * target does not gain a line break the source lacks; otherwise lines are inserted as lines.
	 */
	@Test
	void takeAtEndOfFile() throws Exception
	{
		CompareTool tool = open( "a\nX", "a\n" );
		CompareModel model = tool.getModel();
		model.getLeftEditor().selectLine( 1 );
		assertTrue( tool.getRegistry().perform( DiffToolActions.takeLeftAction ) );
		pump();
		assertEquals( "a\nX", text( model.getRightEditor() ) );
		assertEquals( 0, blockCount( model ) );

		shell.dispose();
		// When the source ends with a line break, the line is inserted as a whole line.
		tool = open( "a\nX\n", "a\n" );
		model = tool.getModel();
		model.getLeftEditor().selectLine( 1 );
		assertTrue( tool.getRegistry().perform( DiffToolActions.takeLeftAction ) );
		pump();
		assertEquals( "a\nX\n", text( model.getRightEditor() ) );

		model.getRightEditor().selectLine( 0 );
		// The sides are now equal, so taking from the right finds no block and returns false.
		assertFalse( tool.getRegistry().perform( DiffToolActions.takeRightAction ) );
	}

	/**
	 * Navigation stops at the first and the last change; the commands are then disabled.
	 */
	@Test
	void navigationAtFirstAndLastChange() throws Exception
	{
		CompareTool tool = open( "x\nsame\ny\nsame2\n", "x1\nsame\ny1\nsame2\n" );
		ActionRegistry actions = tool.getRegistry();
		DiffEditor left = tool.getModel().getLeftEditor();
		assertFalse( actions.perform( DiffToolActions.gotoPreviousDiffAction ) );
		assertTrue( actions.perform( DiffToolActions.gotoNextDiffAction ) );
		assertEquals( 2, left.getCaretLine() );
		assertFalse( actions.perform( DiffToolActions.gotoNextDiffAction ) );
		assertTrue( actions.perform( DiffToolActions.gotoPreviousDiffAction ) );
		assertEquals( 0, left.getCaretLine() );
		assertFalse( actions.perform( DiffToolActions.gotoPreviousDiffAction ) );
	}

	/**
	 * Reload drops unsaved edits and the undo history; the settings' toggles are kept on disk.
	 */
	@Test
	void reloadAndSettings() throws Exception
	{
		CompareTool tool = open( LEFT, RIGHT );
		CompareModel model = tool.getModel();
		// Replaces the first four characters, "line", with "LINE" to make the right side dirty.
		model.getRightEditor().getTextWidget().replaceTextRange( 0, 4, "LINE" );
		pump();
		assertTrue( model.isDirty() );
		assertTrue( tool.getRegistry().perform( CompareMenuActions.reloadKey ) );
		assertEquals( RIGHT, text( model.getRightEditor() ) );
		assertFalse( model.getUndoManager().canUndo() );

		assertTrue( tool.getRegistry().perform( DiffToolActions.ignoreCaseAction ) );
		assertTrue( tool.getRegistry().perform( DiffToolActions.showCurrentLineAction ) );
		assertNotEquals( null, model.getLeftEditor().model );
		// Reads the stored settings file directly to check that both toggles were persisted.
		PreferenceStore stored = new PreferenceStore( dir.resolve( "config/compare.properties" ) );
		assertTrue( stored.getBoolean( "compare.ignoreCaseChanges", false ) );
		// showCurrentLine was on before the toggle, so it is stored as false.
		assertFalse( stored.getBoolean( CompareModel.SHOW_CURRENT_LINE, true ) );
		assertEquals( null, model.getLeftEditor().getSelectionHighlight() );
	}
}
