package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Short notices shown as a balloon over the main window, without stopping the user.
 */
final class Notifications {
  private static final Set<String> shownOnce = new HashSet<>();

  private Notifications() {
  }

  /** With once set, a notice with the same id is shown only the first time. */
  public static void showInfo(@NotNull String id, @NotNull String title, @NotNull String header, @Nullable String message, boolean once, @NotNull WindowContext window) {
    UiThread.ensure();
    if (once && !shownOnce.add(id)) {
      return;
    }
    final Shell shell = window.getShell();
    final ToolTip tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
    tip.setText(title);
    tip.setMessage(message != null ? header + "\n" + message : header);
    final Rectangle bounds = shell.getBounds();
    tip.setLocation(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    tip.setAutoHide(true);
    tip.setVisible(true);
  }
}
