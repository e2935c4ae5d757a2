/*
 * Wraps an SWT context menu so that plug-ins can add note and annotation actions. Each added
 * action becomes a push item that shows its title and runs the action when selected.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The part of a context menu a plug-in adds its items to.
 */
public final class Menu {
  private final org.eclipse.swt.widgets.Menu menu;

  public Menu(@NotNull org.eclipse.swt.widgets.Menu menu) {
    this.menu = menu;
  }

  public void add(@NotNull DropAllNotesAction action) {
    add(action.title, action::run);
  }

  public void add(@NotNull AnnotationTask task) {
    add(task.title, task::run);
  }

  /**
   * Both public add methods end here.
   */
  private void add(@NotNull String title, @NotNull Runnable action) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(title);
    item.addListener(SWT.Selection, e -> action.run());
  }
}
