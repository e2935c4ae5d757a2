/*
 * Keeps one theme per display: a bold header font and a smaller italic hint font, both built from
 * the display's system font. current() rebuilds the theme when it is called on the thread of a
 * different display. Each font is disposed through disposeExec when its display is disposed.
 * Static helpers check for the UI thread and pass a task either to a given executor or to the
 * default display's async queue.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The fonts of the UI and access to the UI thread.
 */
public final class UiTheme {
    /**
     * Shared by every caller and guarded by the class lock of current(); it holds the theme of
     * whichever display last called current().
     */
    private static UiTheme current;

    @NotNull
    private final Display display;
    @NotNull
    private final Font headerFont;
    @NotNull
    private final Font hintFont;

    private UiTheme(@NotNull Display display) {
        this.display = display;
        FontData[] header = display.getSystemFont().getFontData();
        FontData[] hint = display.getSystemFont().getFontData();
        for (FontData data : header) {
            data.setStyle(SWT.BOLD);
        }
        for (FontData data : hint) {
            // One point smaller, but never below 6: a height of 9 gives 8, while a height of 6
            // stays 6.
            data.setHeight(Math.max(6, data.getHeight() - 1));
            data.setStyle(SWT.ITALIC);
        }
        this.headerFont = new Font(display, header);
        this.hintFont = new Font(display, hint);
        display.disposeExec(() -> {
            this.headerFont.dispose();
            this.hintFont.dispose();
        });
    }

    /**
     * The theme of the calling UI thread's display.
     */
    @NotNull
    public static synchronized UiTheme current() {
        assertUiThread();
        Display display = Display.getCurrent();
        // A call from another display's thread replaces the cached theme; the earlier theme's
        // fonts live until their own display is disposed.
        if (current == null || current.display != display) {
            current = new UiTheme(display);
        }
        return current;
    }

    @NotNull
    public Font getHeaderFont() {
        return this.headerFont;
    }

    @NotNull
    public Font getHintFont() {
        return this.hintFont;
    }

    public static void assertUiThread() {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Not on the UI thread");
        }
    }

    /**
     * Runs the task through the executor that hands work to the UI thread.
     */
    public static void invokeLater(@NotNull Runnable task, @NotNull Executor uiExecutor) {
        uiExecutor.execute(task);
    }

    public static void invokeLaterAsync(@NotNull Runnable task) {
        Display.getDefault().asyncExec(task);
    }
}
