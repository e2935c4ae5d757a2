/*
 * Asks the user which of two commits to annotate against the other, and keeps the pair as left and
 * right sides. The constructor blocks while ask runs the dialog on the UI thread. A dialog closed
 * without OK leaves -1 and throws CancellationException.
 */
package norterex;

import java.util.concurrent.CancellationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Asks which of two unrelated commits is annotated (left) against which base (right); proposes the
 * newer one against the older one. Cancelling throws CancellationException.
 */
public final class DiffTask {
  final Side left;
  final Side right;

  public DiffTask(@NotNull String title, @NotNull Commit older, @NotNull Commit newer, @NotNull ParentWindow parent) {
    // Called on a background thread: the parent shell is read on the UI thread.
    Display display = Display.getDefault();
    int[] choice = {-1};
    // syncExec returns only after ask has finished; the array carries its result out of the
    // lambda.
    display.syncExec(() -> choice[0] = ask(title, older, newer, parent.getShell(), display));
    if (choice[0] < 0) {
      throw new CancellationException();
    }
    // Choice 0, the radio button selected at the start, puts the newer commit on the left and the
    // older on the right.
    left = new Side(choice[0] == 0 ? newer : older);
    right = new Side(choice[0] == 0 ? older : newer);
  }

  private static int ask(@NotNull String title, @NotNull Commit older, @NotNull Commit newer, Shell owner, @NotNull Display display) {
    // With an owner the dialog is application modal; without one it is a plain shell on the
    // display.
    Shell shell = owner != null ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL) : new Shell(display, SWT.DIALOG_TRIM);
    shell.setText(title);
    shell.setLayout(new GridLayout(2, false));
    Label label = new Label(shell, SWT.NONE);
    label.setText("The commits are not related. Annotate the changes of:");
    label.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    Button first = radio(shell, describe(newer) + "  since  " + describe(older));
    radio(shell, describe(older) + "  since  " + describe(newer));
    first.setSelection(true);
    int[] choice = {-1};
    Button ok = new Button(shell, SWT.PUSH);
    ok.setText("OK");
    // Only OK records a choice; Cancel and the window's close button leave -1.
    ok.addListener(SWT.Selection, e -> {
      choice[0] = first.getSelection() ? 0 : 1;
      shell.close();
    });
    Button cancel = new Button(shell, SWT.PUSH);
    cancel.setText("Cancel");
    cancel.addListener(SWT.Selection, e -> shell.close());
    shell.setDefaultButton(ok);
    shell.pack();
    shell.open();
    // Dispatches events until the shell closes, so ask returns only once the user has answered.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return choice[0];
  }

  private static @NotNull Button radio(@NotNull Shell shell, @NotNull String text) {
    Button button = new Button(shell, SWT.RADIO);
    button.setText(text);
    button.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    return button;
  }

  private static @NotNull String describe(@NotNull Commit commit) {
    // The short id is followed by the first line of the stripped message.
    String message = commit.message().strip();
    int end = message.indexOf('\n');
    return CommitShortId.of(commit.id()) + " " + (end < 0 ? message : message.substring(0, end));
  }

  static final class Side {
    final Object value;

    Side(@NotNull Object value) {
      this.value = value;
    }
  }
}
