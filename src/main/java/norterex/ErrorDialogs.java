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
 * Error dialogs: a header, the message below it and OK. The dialog is modal and returns when closed;
 * the error is also written to the log under its help id.
 */
public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    public static void showError(@NotNull String helpId, @NotNull String title, @NotNull String header, @Nullable String message, boolean canSuppress,
                                 @NotNull ParentWindow parent) {
        show(helpId, title, header, message, canSuppress, parent, new DialogFlag[0]);
    }

    public static void show(@NotNull String helpId, @NotNull String title, @NotNull String header, @Nullable String message, boolean canSuppress,
                            @NotNull ParentWindow parent, @NotNull DialogFlag[] flags) {
        Log.logger.warn(helpId + ": " + header + (message == null ? "" : " " + message));
        UiTheme.assertUiThread();
        Display display = Display.getCurrent();
        Shell owner = parent.getShell();
        int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
        Shell shell = owner != null && !owner.isDisposed() ? new Shell(owner, style) : new Shell(display, style);
        shell.setText(Messages.localize(title));
        shell.setLayout(new GridLayout(2, false));

        Label icon = new Label(shell, SWT.NONE);
        icon.setImage(display.getSystemImage(SWT.ICON_ERROR));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
        Label headerLabel = new Label(shell, SWT.WRAP);
        headerLabel.setText(Messages.localize(header));
        headerLabel.setFont(UiTheme.current().getHeaderFont());
        Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setText(message == null ? "" : message);
        GridData messageData = new GridData(SWT.FILL, SWT.TOP, true, false);
        messageData.widthHint = 420;
        messageLabel.setLayoutData(messageData);

        Button ok = new Button(shell, SWT.PUSH);
        ok.setText(Messages.localize("OK"));
        ok.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 2, 1));
        ok.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(ok);
        shell.pack();
        if (owner != null && !owner.isDisposed()) {
            shell.setLocation(owner.getLocation().x + (owner.getSize().x - shell.getSize().x) / 2, owner.getLocation().y + (owner.getSize().y - shell.getSize().y) / 2);
        }
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
