/*
 * Lists the paths JGit's status reports as modified or missing and compares the selected path's
 * index content (left) with its working-tree content (right) in two scroll-linked editors and a
 * unified pane. A DiffController holds the current DiffDocument: showFile gives it a new model,
 * and it calls back into showSession to fill the panes and into writeSide to store an applied
 * side. Writing the right side overwrites the working-tree file; writing the left side inserts a
 * blob and points the index entry at it under the index lock. The repository is opened in
 * setRepository and closed when replaced or when the root is disposed.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEditor;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The changes view: the files whose working tree differs from the index, and the selected file's
 * diff (index left, working tree right, and the unified pane), with the apply commands. Applying
 * to the left stages into the index, applying to the right writes the working tree file.
 */
public final class ChangesView implements RepositoryView {
    private static final Logger log = LoggerFactory.getLogger("sc.changesview");
    /**
     * Ties the registry's actions, key bindings and context menu to this view.
     */
    private static final String CONTEXT = "changesView";

    private final Composite root;
    private final org.eclipse.swt.widgets.List fileList;
    private final DiffEditor leftEditor;
    private final DiffEditor rightEditor;
    private final UnifiedDiffPane unified;
    private final Label status;
    private final DiffController controller;
    private final ApplyCommands commands;
    private final ActionRegistry registry = new ActionRegistry();
    /**
     * Null until a work tree opens; showFile checks it before any read.
     */
    @Nullable
    private Repository repository;
    /**
     * Path relative to the work tree of the shown file, or null; writeSide stores to this path.
     */
    @Nullable
    private String path;

    public ChangesView(@NotNull Composite parent, @NotNull Path configDir) {
        root = new Composite(parent, SWT.NONE);
        root.setLayout(new GridLayout());
        SashForm sash = new SashForm(root, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fileList = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        Composite editors = new Composite(sash, SWT.NONE);
        GridLayout grid = new GridLayout(5, false);
        grid.marginWidth = grid.marginHeight = 0;
        editors.setLayout(grid);
        ScrollBarLink scrollBar = new ScrollBarLink(editors);
        leftEditor = createEditor(editors, CompareSide.LEFT, scrollBar, configDir);
        rightEditor = createEditor(editors, CompareSide.RIGHT, scrollBar, configDir);
        scrollBar.link(leftEditor.getTextWidget(), rightEditor.getTextWidget());
        // The shared scroll bar goes to the right of both editors.
        editors.getChildren()[0].moveBelow(null);
        // Only the text widgets take extra width, so the other columns keep their preferred size.
        for (Control control : editors.getChildren()) {
            boolean text = control instanceof StyledText;
            control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, text, true));
        }
        // Each editor copies its top pixel to the other, keeping the two sides scrolled together.
        leftEditor.linkTo(rightEditor, () -> rightEditor.getTextWidget().setTopPixel(leftEditor.getTextWidget().getTopPixel()));
        rightEditor.linkTo(leftEditor, () -> leftEditor.getTextWidget().setTopPixel(rightEditor.getTextWidget().getTopPixel()));
        ApplyLabels labels = new ApplyLabels();
        // ButtonPanel lays out no buttons unless apply is enabled.
        labels.setApplyEnabled(true);
        // The two button listeners differ only in the direction passed to applyHunk; the pressed
        // flag is ignored.
        unified = new UnifiedDiffPane(sash, labels, (hunk, pressed) -> applyHunk(hunk, false), (hunk, pressed) -> applyHunk(hunk, true));
        // Weights go to the sash's children in creation order: file list, editors, unified pane.
        sash.setWeights(15, 40, 45);
        status = new Label(root, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The controller's writes and redisplays come back here, so it never touches the
        // repository itself.
        controller = new DiffController(new DiffController.Host() {
            @Override
            public void write(@NotNull EditorSide side, @NotNull String text) throws IOException {
                writeSide(side, text);
            }

            @Override
            public void show(@Nullable DiffDocument session) {
                showSession(session);
            }
        });
        commands = new ApplyCommands(unified, leftEditor, rightEditor, controller);
        ApplyChangeActions.addApplyItems(CONTEXT, registry);
        registry.add(DiffToolActions.takeRightAction, labels.hunkLabel() + " to Left").setContext(CONTEXT);
        registry.add(DiffToolActions.takeLeftAction, labels.hunkLabel() + " to Right").setContext(CONTEXT);
        // Each command handler is registered under its own action key.
        commands.registerCommands(handler -> registry.register(((ActionHandler) handler).getActionKey(), (ActionHandler) handler, null), null);
        registry.bindKeys(root, CONTEXT);
        for (StyledText text : List.of(unified.styledText, leftEditor.styledText, rightEditor.styledText)) {
            text.setMenu(createContextMenu(text));
        }

        // The check keeps a report that arrives after disposal from touching the dead label.
        ApplyFailureReporter.setListener(message -> {
            if (!status.isDisposed()) {
                status.setText(message);
            }
        });
        // Active from construction until the root is disposed.
        Toggle.ENABLED.activate();
        root.addDisposeListener(e -> {
            Toggle.ENABLED.deactivate();
            if (repository != null) {
                repository.close();
            }
        });
        // An index of -1 (no selection) passes null, which clears the diff.
        fileList.addListener(SWT.Selection, e -> {
            int index = fileList.getSelectionIndex();
            showFile(index < 0 ? null : fileList.getItem(index));
        });
    }

    /**
     * Both sides are written through the view, so the store (only read for the edit mode) is the
     * writable configuration directory.
     */
    static DiffEditor createEditor(Composite parent, CompareSide side, ScrollBarLink scrollBar, Path configDir) {
        // Each editor gets its own resources and icons bound to the parent's display.
        Display display = parent.getDisplay();
        return new DiffEditor(side, new CompareResources(display), new FileIcons(display), scrollBar, new FileStore(configDir), parent, new MarkOptions());
    }

    public Control getControl() {
        return root;
    }

    @Override
    public void setRepository(@Nullable File workTree) {
        // The old repository is closed before a new one opens, so only one stays open.
        if (repository != null) {
            repository.close();
            repository = null;
        }
        if (workTree != null) {
            try {
                // With setMustExist(true), a work tree without a repository throws; the catch then
                // leaves repository null and the list empty.
                repository = new FileRepositoryBuilder().setWorkTree(workTree).setMustExist(true).build();
            } catch (IOException | IllegalArgumentException e) {
                log.error("Cannot open " + workTree + ": " + e);
            }
        }
        // Clearing the path means no file is selected after switching repositories.
        path = null;
        refresh();
    }

    /**
     * Reads the changed files again and shows the selected one's diff.
     */
    private void refresh() {
        listFiles();
        // The former path is shown again only if it is still in the refreshed list.
        int index = path == null ? -1 : fileList.indexOf(path);
        showFile(index >= 0 ? path : null);
    }

    /**
     * Lists the files whose working tree differs from the index, keeping the selected one selected.
     */
    private void listFiles() {
        // Sorted and free of duplicates, so a path reported in both sets appears once.
        TreeSet<String> paths = new TreeSet<>();
        if (repository != null) {
            try {
                // Modified covers working-tree content that differs from the index; missing covers
                // index entries with no working-tree file.
                Status state = Git.wrap(repository).status().call();
                paths.addAll(state.getModified());
                paths.addAll(state.getMissing());
            } catch (Exception e) {
                log.error("Cannot read the status: " + e);
            }
        }
        // Replacing the items drops the selection, so it is restored below.
        fileList.setItems(paths.toArray(String[]::new));
        if (path != null && fileList.indexOf(path) >= 0) {
            fileList.select(fileList.indexOf(path));
        }
    }

    private void showFile(@Nullable String file) {
        path = file;
        status.setText("");
        // A null model goes to the controller, whose show callback then clears the panes.
        if (file == null || repository == null) {
            controller.setModel(null);
            return;
        }
        try {
            // The index text is the left side and the working tree the right, matching writeSide's
            // sides.
            controller.setModel(DiffDocument.compare(readIndex(file), readWorkTree(file)));
        } catch (IOException e) {
            log.error("Cannot read " + file + ": " + e);
            controller.setModel(null);
        }
    }

    private String readIndex(String file) throws IOException {
        DirCacheEntry entry = repository.readDirCache().getEntry(file);
        // A path with no index entry compares as empty text; blobs decode as UTF-8.
        return entry == null ? "" : new String(repository.open(entry.getObjectId()).getBytes(), StandardCharsets.UTF_8);
    }

    private String readWorkTree(String file) throws IOException {
        Path location = repository.getWorkTree().toPath().resolve(file);
        // A missing working-tree file compares as empty text.
        return Files.exists(location) ? new String(Files.readAllBytes(location), StandardCharsets.UTF_8) : "";
    }

    private void writeSide(EditorSide side, String text) throws IOException {
        status.setText("");
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        // Captured up front so the inner PathEdit writes to this path.
        String file = path;
        if (side == EditorSide.RIGHT) {
            Files.write(repository.getWorkTree().toPath().resolve(file), content);
            return;
        }
        // The lock is held from the index read through the commit and released in finally even
        // when inserting or committing throws.
        DirCache index = repository.lockDirCache();
        try (ObjectInserter inserter = repository.newObjectInserter()) {
            ObjectId blob = inserter.insert(Constants.OBJ_BLOB, content);
            // Flushed before the index points at the blob, so the entry never names an unwritten
            // object.
            inserter.flush();
            DirCacheEditor editor = index.editor();
            editor.add(new DirCacheEditor.PathEdit(file) {
                @Override
                public void apply(DirCacheEntry entry) {
                    // An entry the editor created for a path absent from the index has raw mode 0
                    // and needs a mode; an existing entry keeps its own.
                    if (entry.getRawMode() == 0) {
                        entry.setFileMode(FileMode.REGULAR_FILE);
                    }
                    entry.setObjectId(blob);
                    entry.setLength(content.length);
                    // An old time stamp makes git compare the file's content with the new entry.
                    entry.setLastModified(Instant.EPOCH);
                }
            });
            editor.commit();
        } finally {
            index.unlock();
        }
    }

    private void showSession(@Nullable DiffDocument session) {
        if (session == null) {
            leftEditor.clearContent();
            rightEditor.clearContent();
            unified.setModel(null);
            return;
        }
        leftEditor.setContent(session.getLayout(EditorSide.LEFT), false, List.of());
        rightEditor.setContent(session.getLayout(EditorSide.RIGHT), false, List.of());
        unified.setModel(session.getState());
        // Each pane's caret goes to the line of its CARET_KEY item.
        placeCaret(unified.styledText, session.getState().indexOfItem(DiffPane.CARET_KEY));
        placeCaret(leftEditor.styledText, session.getLayout(EditorSide.LEFT).indexOfItem(DiffPane.CARET_KEY));
        placeCaret(rightEditor.styledText, session.getLayout(EditorSide.RIGHT).indexOfItem(DiffPane.CARET_KEY));
        if (session.getChangedSide() != null) {
            // After an apply, the file list follows the index and working tree.
            listFiles();
        }
    }

    private static void placeCaret(StyledText text, int line) {
        if (line >= 0 && text.getLineCount() > 0) {
            text.setCaretOffset(text.getOffsetAtLine(Math.min(line, text.getLineCount() - 1)));
            text.showSelection();
        }
    }

    private Menu createContextMenu(StyledText text) {
        Menu menu = new Menu(text);
        // The items are rebuilt on every show, so the menu reflects the registry and context at
        // that moment.
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            ActionTable table = new ActionTable(registry);
            ApplyChangeActions.addContextMenuItems(true, ActionContext.forWindow(text.getShell(), this), table);
            table.fill(menu);
        });
        return menu;
    }

    private void applyHunk(DiffHunk hunk, boolean fromLeft) {
        new ApplyAction(context -> {
            // hunkAction returns null when the hunk cannot be applied in that direction; the
            // failure then goes to the reporter, whose listener writes the status label.
            Runnable action = commands.hunkAction(context.hunk, context.fromLeft);
            if (action != null) {
                action.run();
            } else {
                ApplyFailureReporter.reportFailure();
            }
        }, new ApplyContext(hunk, fromLeft)).execute();
    }
}
