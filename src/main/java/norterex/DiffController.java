package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the diff session the changes view shows, runs the apply edits on it and, after an edit,
 * writes the changed side and shows the new session.
 */
final class DiffController {
    private static final Logger log = LoggerFactory.getLogger("sc.changesview.controller");

    /**
     * Runs an action right away.
     */
    static final Consumer<Runnable> defaultRunner = Runnable::run;

    /**
     * Where a changed side goes and how a session is shown.
     */
    interface Host {
        void write(@NotNull EditorSide side, @NotNull String text) throws Exception;

        void show(@Nullable DiffDocument session);
    }

    private final Host host;
    @Nullable
    private DiffDocument model;
    @Nullable
    private DiffDocument previous;

    DiffController(@NotNull Host host) {
        this.host = host;
    }

    @Nullable
    DiffSession getModel() {
        return model;
    }

    void setModel(@Nullable DiffDocument session) {
        model = session;
        host.show(session);
    }

    /**
     * Runs an edit; a failing one is reported and changes nothing. The side tells which editor the
     * edit came from, null for the unified pane.
     */
    void runEdit(@NotNull Runnable edit, @Nullable EditorSide side) {
        try {
            edit.run();
        } catch (RuntimeException e) {
            log.error("Apply failed: " + e);
            ApplyFailureReporter.reportFailure();
        }
    }

    /**
     * Makes the document of the last apply the current model, keeping the caret markers.
     */
    void prepareEdit() {
        DiffDocument next = model == null ? null : model.getNext();
        if (next != null) {
            next.updateAt(DiffPane.CARET_KEY, model.getState().indexOfItem(DiffPane.CARET_KEY), false);
            for (EditorSide side : EditorSide.values()) {
                next.update(side, DiffPane.CARET_KEY, model.getLayout(side).indexOfItem(DiffPane.CARET_KEY), false);
            }
            previous = model;
            model = next;
        }
    }

    /**
     * Writes the given side of the session and shows it; if it cannot be written, the session
     * before the edit is shown again.
     */
    void restoreModel(@NotNull DiffSession session, @NotNull EditorSide side) {
        DiffDocument document = (DiffDocument) session;
        try {
            host.write(side, document.getText(side));
            model = document;
        } catch (Exception e) {
            log.error("Cannot write the " + (side.isLeft() ? "index" : "working tree") + ": " + e);
            ApplyFailureReporter.reportFailure();
            model = previous;
        }
        host.show(model);
    }
}
