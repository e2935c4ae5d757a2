/*
 * Tests the changes view and the diff logic behind it on a fixed pair of texts. INDEX holds l1 to
 * l15, and WORK changes l3 to L3, inserts new after l8 and drops l13. One test drives a real Git
 * repository through the view's hunk strips; the others call MergeRangeComputer, LineReplacement
 * and ApplyCommands directly. commands builds a shell with a unified pane, two side editors and a
 * DiffController whose host records each write as side:text instead of writing a file.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangesViewTest {
    /**
     * Used as END - 1 for a column, which lies past the end of any line.
     */
    private static final int END = Integer.MAX_VALUE;
    private static Display display;
    private Shell shell;

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }

    @AfterAll
    static void disposeDisplay() {
        display.dispose();
    }

    @AfterEach
    void closeShell() {
        if (shell != null) {
            shell.dispose();
        }
    }

    /**
     * Joins the lines with line breaks and ends with one: lines("a", "b") gives "a\nb\n".
     */
    private static String lines(String... lines) {
        return String.join("\n", lines) + "\n";
    }

    private static final String INDEX = lines("l1", "l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "l10", "l11", "l12", "l13", "l14", "l15");
    /**
     * INDEX with only the inserted line taken over, which is what staging the second hunk alone
     * must produce.
     */
    private static final String STAGED = INDEX.replace("l8\n", "l8\nnew\n");
    private static final String WORK = lines("l1", "l2", "L3", "l4", "l5", "l6", "l7", "l8", "new", "l9", "l10", "l11", "l12", "l14", "l15");

    /**
     * Sends a press and a release of button 1 straight to the canvas's listeners at x 5. The y is
     * two pixels below the given line top, so the point falls inside that line's row.
     */
    private static void click(Control canvas, int y) {
        for (int type : new int[]{SWT.MouseDown, SWT.MouseUp}) {
            Event event = new Event();
            event.x = 5;
            event.y = y + 2;
            event.button = 1;
            canvas.notifyListeners(type, event);
        }
    }

    /**
     * Dispatches pending events until none is left, without sleeping, so work posted with
     * asyncExec has run before the next assertion.
     */
    private static void flush() {
        while (display.readAndDispatch()) {
        }
    }

    @Test
    void hunkButtonsStageIntoTheIndexAndWriteTheWorkingTree(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("f.txt");
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            Files.writeString(file, INDEX);
            git.add().addFilepattern("f.txt").call();
        }
        Files.writeString(file, WORK);
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(900, 700);
        ChangesView view = new ChangesView(shell, dir);
        view.setRepository(dir.toFile());
        shell.open();
        flush();
        Composite root = (Composite) view.getControl();
        org.eclipse.swt.widgets.List files = (org.eclipse.swt.widgets.List) ((Composite) root.getChildren()[0]).getChildren()[0];
        assertEquals(List.of("f.txt"), List.of(files.getItems()));
        files.select(0);
        // select sends no Selection event, so the event is fired by hand to load the file's diff.
        files.notifyListeners(SWT.Selection, new Event());
        flush();
        // Child 2 of the first composite is the unified pane. Inside it, the text is child 1,
        // between the left strip (0) and the right strip (2).
        Composite unified = (Composite) ((Composite) root.getChildren()[0]).getChildren()[2];
        StyledText text = (StyledText) unified.getChildren()[1];
        int newRow = text.getText().indexOf("new\n");
        // The left strip applies the second hunk (the inserted line) to the left: it is staged alone.
        click(unified.getChildren()[0], text.getLinePixel(text.getLineAtOffset(newRow)));
        flush();
        try (Repository repository = Git.open(dir.toFile()).getRepository()) {
            // The staged content is read as a blob from the index entry of f.txt, not from the
            // working tree.
            byte[] staged = repository.open(repository.readDirCache().getEntry("f.txt").getObjectId()).getBytes();
            assertEquals(STAGED, new String(staged, StandardCharsets.UTF_8));
        }
        // The right strip applies the first hunk (l3 -> L3) to the right: the file gets l3 back.
        click(unified.getChildren()[2], text.getLinePixel(text.getLineAtOffset(text.getText().indexOf("l3\n"))));
        flush();
        assertEquals(WORK.replace("L3", "l3"), Files.readString(file));
        assertFalse(text.getText().contains("L3"), "the diff is shown again");
    }

    @Test
    void mergeRangeComputerMapsInsertionsDeletionsAndInnerlineChanges() {
        DiffDocument doc = DiffDocument.compare(lines("a", "b", "c"), lines("a", "x", "b"));
        // The inserted right line 1 goes before left line 1.
        MergeRangeComputer insertion = MergeRangeComputer.compute(1, 0, 1, END - 1, DiffSide.left, doc);
        assertEquals(List.of("x\n"), insertion.getLines());
        assertEquals(1, insertion.getStartLine());
        assertEquals(0, insertion.getEndLine());
        // The empty right range before right line 3 removes left line 2.
        MergeRangeComputer deletion = MergeRangeComputer.compute(3, 0, 2, END - 1, DiffSide.left, doc);
        assertEquals(List.of(), deletion.getLines());
        assertEquals(2, deletion.getStartLine());
        assertEquals(2, deletion.getEndLine());
        assertThrows(UnsupportedModeException.class, () -> MergeRangeComputer.compute(2, 0, 0, 0, DiffSide.left, doc));

        DiffDocument words = DiffDocument.compare(lines("foo bar baz", "q"), lines("foo BAR baz QQ", "q"));
        MergeRangeComputer word = MergeRangeComputer.compute(0, 4, 0, 6, DiffSide.left, words);
        assertEquals(List.of("foo BAR baz\n"), word.getLines());
        // A range that starts inside a change has no counterpart.
        assertNull(MergeRangeComputer.compute(0, 5, 0, 6, DiffSide.left, words));
        // A range over several lines is anchored at the changes it holds, on their own lines: "B\nc" takes B only.
        DiffDocument twoLines = DiffDocument.compare(lines("a b", "c d"), lines("a B", "c D"));
        assertTrue(twoLines.findMarker(EditorSide.LEFT).accept(0, 2, 1, 0, DiffSide.right, ""));
        assertEquals(lines("a B", "c d"), twoLines.getNext().getText(EditorSide.LEFT));
    }

    @Test
    void replaceLinesKeepsEarlierHunksAndShiftsLaterOnes() {
        DiffDocument doc = DiffDocument.compare(INDEX, WORK);
        assertEquals(List.of(new LineRange(2, 2, 2, 2), new LineRange(8, 7, 8, 8), new LineRange(12, 12, 13, 12)), doc.getHunks());
        LineReplacement result = LineReplacement.replaceLines(doc, DiffMarkers.EMPTY, 8, 8, List.of("new\n"), new HunkSet(doc.getHunks(), CompareOptions.DEFAULT), EditorSide.LEFT,
                LineMask.create(doc, doc.getHunks(), true, DiffContextConfig.DEFAULT), true, DiffContextConfig.DEFAULT, true, 1000);
        assertEquals(List.of(new LineRange(2, 2, 2, 2), new LineRange(13, 13, 13, 12)), result.getHunks().getItems());
        assertEquals(STAGED, result.getDiff().getText(EditorSide.LEFT));
    }

    /**
     * Set by commands, so each test can load a comparison with setModel.
     */
    private DiffController controller;

    /**
     * ApplyCommands over a real unified pane and editors, with a controller that records what it writes.
     */
    private ApplyCommands commands(List<String> written) {
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(800, 500);
        UnifiedDiffPane unified = new UnifiedDiffPane(shell, new ApplyLabels(), (hunk, pressed) -> {
        }, (hunk, pressed) -> {
        });
        ScrollBarLink bar = new ScrollBarLink(shell);
        DiffEditor left = ChangesView.createEditor(shell, CompareSide.LEFT, bar, Path.of("."));
        DiffEditor right = ChangesView.createEditor(shell, CompareSide.RIGHT, bar, Path.of("."));
        left.linkTo(right, () -> {
        });
        right.linkTo(left, () -> {
        });
        controller = new DiffController(new DiffController.Host() {
            @Override
            public void write(EditorSide side, String text) {
                written.add(side + ":" + text);
            }

            @Override
            public void show(DiffDocument session) {
                unified.setModel(session.getState());
                left.setContent(session.getLayout(EditorSide.LEFT), false, List.of());
                right.setContent(session.getLayout(EditorSide.RIGHT), false, List.of());
            }
        });
        shell.open();
        return new ApplyCommands(unified, left, right, controller);
    }

    @Test
    void lineAndInnerlineActionsAreOfferedOnlyWhereTheyApply() {
        List<String> written = new ArrayList<>();
        ApplyCommands commands = commands(written);
        // Unified rows: 2 l3 and 3 L3 (changed), 9 new (added), 14 l13 (removed).
        controller.setModel(DiffDocument.compare(INDEX, WORK));
        assertNull(commands.unifiedLineAction(3, false, true), "a line of a changed hunk is not applied alone");
        commands.unifiedLineAction(9, false, true).run();
        assertEquals("LEFT:" + STAGED, written.getLast());
        // The comparison is reloaded before each action, so every action is taken against the
        // unchanged INDEX/WORK rows.
        controller.setModel(DiffDocument.compare(INDEX, WORK));
        commands.unifiedBlockAction(2, true, false).run();
        assertEquals("RIGHT:" + WORK.replace("L3", "l3"), written.getLast());
        controller.setModel(DiffDocument.compare(INDEX, WORK));
        // Row 14 holds the removed l13; applying it to the right puts l13 back after l12.
        commands.unifiedLineAction(14, true, false).run();
        assertEquals("RIGHT:" + WORK.replace("l12\n", "l12\nl13\n"), written.getLast());

        // In a side editor a line of a block with unequal sides is applied alone only at its ends:
        // the first one goes before the other side's lines.
        controller.setModel(DiffDocument.compare(lines("a", "b", "c", "d", "e"), lines("a", "X", "e")));
        assertNull(commands.sideLineAction(2, true));
        commands.sideLineAction(1, true).run();
        assertEquals("RIGHT:" + lines("a", "b", "X", "e"), written.getLast());

        // An inner-line change is applied only with the caret inside it and nothing selected.
        controller.setModel(DiffDocument.compare(lines("foo bar baz", "q"), lines("foo BAR baz QQ", "q")));
        // Row 1 of the unified text is the right line foo BAR baz QQ. Offset 1 lies in foo,
        // outside any change; 4 to 6 is a selection; offset 5 is inside BAR.
        StyledText text = commands.unifiedEditor.styledText;
        int row = text.getOffsetAtLine(1);
        text.setSelection(row + 1);
        assertNull(commands.unifiedInnerlineAction(1, false, true));
        text.setSelection(row + 4, row + 6);
        assertNull(commands.unifiedInnerlineAction(1, false, true));
        text.setSelection(row + 5);
        commands.unifiedInnerlineAction(1, false, true).run();
        assertEquals("LEFT:" + lines("foo BAR baz", "q"), written.getLast());
        // Five writes: the added line, the block, the removed line, the side line and the
        // inner-line change. The null cases wrote nothing.
        assertEquals(5, written.size());
    }

    @Test
    void theFocusedPaneDecidesWhichActionIsHandedOn() {
        List<String> written = new ArrayList<>();
        ApplyCommands commands = commands(written);
        controller.setModel(DiffDocument.compare(INDEX, WORK));
        List<Runnable> handed = new ArrayList<>();
        // The command hands its action to the given consumer instead of running it, so the test
        // counts handed actions and checks that nothing was written.
        DiffActivator lineLeft = new ApplyLineLeftCommand(commands, ApplyChangeActions.applyLineLeftKey, action -> handed.add((Runnable) action));
        StyledText unified = commands.unifiedEditor.styledText;
        unified.setSelection(unified.getOffsetAtLine(9));
        unified.forceFocus();
        // The flush lets the focus change arrive, so perform sees the unified pane as the focus
        // control when it picks the pane.
        flush();
        lineLeft.perform();
        assertEquals(1, handed.size(), "the unified pane's added line");
        assertTrue(written.isEmpty(), "the action is handed on, not run");
        commands.leftEditor.styledText.forceFocus();
        flush();
        lineLeft.perform();
        assertEquals(1, handed.size(), "nothing applies from the left editor to the left");
        StyledText right = commands.rightEditor.styledText;
        right.setSelection(right.getOffsetAtLine(8));
        right.forceFocus();
        flush();
        lineLeft.perform();
        assertEquals(2, handed.size(), "the right editor's added line");
    }

    @Test
    void aSelectionInTheRightEditorIsAppliedOnlyToTheLeft() {
        List<String> written = new ArrayList<>();
        ApplyCommands commands = commands(written);
        controller.setModel(DiffDocument.compare(INDEX, WORK));
        List<Runnable> handed = new ArrayList<>();
        StyledText right = commands.rightEditor.styledText;
        int row = right.getText().indexOf("new\n");
        // The selection covers new and its line break. Applying it to the right is refused, while
        // applying it to the left is handed on, and running that action writes STAGED as the only
        // write.
        right.setSelection(row, row + 4);
        right.forceFocus();
        flush();
        new NextDiffActivator(commands, ApplyChangeActions.applySelectionRightKey, handed::add).perform();
        assertTrue(handed.isEmpty(), "nothing applies from the right editor to the right");
        new PrevDiffActivator(commands, ApplyChangeActions.applySelectionLeftKey, handed::add).perform();
        handed.getFirst().run();
        assertEquals(List.of("LEFT:" + STAGED), written);
    }
}
