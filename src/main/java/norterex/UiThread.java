package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The SWT user interface thread: checks that code runs on it and hands work over to it.
 */
final class UiThread {
  private static volatile Display display;

  private UiThread() {
  }

  /** Throws unless called on the user interface thread. */
  public static void ensure() {
    final Display current = Display.getCurrent();
    if (current == null) {
      throw new IllegalStateException("Not on the UI thread: " + Thread.currentThread().getName());
    }
    display = current;
  }

  /** Runs the task on the user interface thread later; dropped when the display is gone. */
  public static void post(@NotNull Runnable task) {
    final Display d = display;
    if (d != null && !d.isDisposed()) {
      d.asyncExec(task);
    }
  }
}
