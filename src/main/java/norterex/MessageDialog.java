/*
 * Builds and runs a modal message window. create keeps the title, header, message and parent, and
 * configure sets the style of the message label. show then builds the shell, blocks in its own
 * event loop and returns OK or CANCEL.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal message with a header, a text and an OK button. Links written as [url text] show their text.
 */
public final class MessageDialog {
  private final String title;
  private final String header;
  private final @Nullable String message;
  private final ParentWindow parent;
  private LabelStyle labelStyle = LabelStyle.DEFAULT;

  private MessageDialog(@NotNull String title, @NotNull String header, @Nullable String message, @NotNull ParentWindow parent) {
    this.title = title;
    this.header = header;
    this.message = message;
    this.parent = parent;
  }

  public static @NotNull MessageDialog create(@Nullable String helpId, @NotNull String title, @NotNull String header, @Nullable String message,
                                              boolean canSuppress, @NotNull ParentWindow parent, boolean warning, DialogFlag @NotNull [] flags) {
    return new MessageDialog(title, header, message, parent);
  }

  public void configure(@NotNull DialogOptions options, @NotNull LabelStyle labelStyle) {
    this.labelStyle = labelStyle;
  }

  /**
   * Shows the dialog on the UI thread and waits until it is closed.
   */
  public @NotNull DialogResult show(@NotNull DialogResult defaultResult) {
    Shell owner = parent.getShell();
    // With an owner shell the dialog is application modal; without one it becomes a plain
    // top-level shell on the current display.
    Shell shell = owner != null ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL) : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM);
    Display display = shell.getDisplay();
    shell.setText(title);
    shell.setLayout(new GridLayout());
    addLabel(shell, header, SWT.NONE);
    if (message != null) {
      // Each [target text] pair is replaced by its text, so "see [page the guide]" shows as "see
      // the guide".
      addLabel(shell, message.replaceAll("\\[(\\S+) ([^]]+)]", "$2"), labelStyle.swtStyle);
    }
    // Stays CANCEL unless OK is pressed, so closing the window by its frame returns CANCEL. It is
    // a one-element array because the lambda can only capture effectively final locals.
    DialogResult[] result = {DialogResult.CANCEL};
    Button ok = new Button(shell, SWT.PUSH);
    ok.setText("OK");
    ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
    ok.addListener(SWT.Selection, e -> {
      result[0] = DialogResult.OK;
      shell.close();
    });
    if (defaultResult == DialogResult.OK) {
      // Enter presses OK only when OK is the requested default.
      shell.setDefaultButton(ok);
    }
    shell.pack();
    shell.open();
    // Dispatches events until close disposes the shell, so show returns only after the dialog is
    // gone.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return result[0];
  }

  private static void addLabel(@NotNull Shell shell, @NotNull String text, int style) {
    Label label = new Label(shell, style);
    label.setText(text);
    GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
    // Gives pack a preferred width of 420 pixels for each label.
    data.widthHint = 420;
    label.setLayoutData(data);
  }
}
