package norterex;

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
  private Notifications() {
  }

  /**
   * Shows the notice over the window. The balloon hides itself, so there is nothing for the user to
   * suppress: id and canSuppress are accepted as the error dialogs take them.
   */
  public static void showInfo(@NotNull String id, @NotNull String title, @NotNull String header, @Nullable String message, boolean canSuppress, @NotNull WindowContext window) {
    UiThread.ensure();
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
