/*
 * Builds a modal SWT shell in a fixed order: a bold header, a wrapping description, the subclass's
 * content filling the rest, a dark-red error line, then OK and Cancel. The OK button's text and
 * enabled state live in a ButtonBar, which can be set before the shell exists and is bound to the
 * button when open creates it. OK closes the shell before running the callback, while Cancel only
 * closes it. askText builds a one-field subclass on top of this.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

/**
 * A dialog with a header, a description, the subclass's content, an error line and OK / Cancel.
 * open() returns at once; OK runs the callback.
 */
public abstract class SimpleDialog {
	private final int style;
	private final String header;
	private final String description;
	private final WindowContext window;
	private final ButtonBar buttonBar = new ButtonBar();
	private String title = "";
	@Nullable
	private Shell shell;
	@Nullable
	private Label errorLabel;
	@Nullable
	private Callback callback;

	protected SimpleDialog(int style, @NotNull String helpId, @NotNull String header, @NotNull String description, @NotNull WindowContext window) {
		this.style = style;
		this.header = header;
		this.description = description;
		this.window = window;
	}

	@NotNull
	protected abstract Control createContent(@NotNull Composite parent);

	/**
	 * Opens a dialog with one labelled text field; OK is enabled while the field holds text, and hands
	 * the trimmed text to onValue.
	 */
	static void askText(@NotNull String helpId, @NotNull String header, @NotNull String description, @NotNull WindowContext window, @NotNull String title,
	                    @NotNull String label, @Nullable String initial, @Nullable String okText, @NotNull Consumer<String> onValue) {
		// A one-element array lets the anonymous subclass store the field it creates later, since
		// captured locals must be effectively final.
		final TextEditor[] field = new TextEditor[1];
		final SimpleDialog dialog = new SimpleDialog(SWT.DIALOG_TRIM | SWT.RESIZE, helpId, header, description, window) {
			@Override
			@NotNull
			protected Control createContent(@NotNull Composite parent) {
				final Composite panel = Layouts.createPanel(parent);
				field[0] = TextEditor.createLabeled(label, panel);
				field[0].configure(false, true);
				if (initial != null) {
					field[0].setValue(initial);
				}
				// Re-enables OK on every edit while the field's trimmed value is not null.
				field[0].addEditorListener(event -> getButtonBar().setOkEnabled(field[0].getTrimmedValue() != null));
				PanelLayout.of(panel).place(field[0]);
				field[0].focus();
				return panel;
			}

			@Override
			protected void onOk() {
				// Reads the value before super.onOk closes the shell and so disposes the field's
				// widgets.
				final String value = field[0].getTrimmedValue();
				super.onOk();
				if (value != null) {
					onValue.accept(value);
				}
			}
		};
		dialog.setTitle(title);
		if (okText != null) {
			dialog.getButtonBar().setOkText(okText);
		}
		// OK starts disabled unless an initial value was given, and stays so until the field
		// reports an edit.
		dialog.getButtonBar().setOkEnabled(initial != null);
		// The callback does nothing; the value reaches onValue through the overridden onOk
		// instead.
		dialog.open(new Callback() {
			@Override
			protected void run() {
			}
		});
	}

	public void setTitle(@NotNull String title) {
		this.title = title;
		if (shell != null) {
			shell.setText(title);
		}
	}

	@NotNull
	public ButtonBar getButtonBar() {
		return buttonBar;
	}

	/**
	 * Shows the message; OK stays disabled while one is shown.
	 */
	protected void setErrorMessage(@Nullable String message) {
		// Sets the refusal first, so it is remembered and applied even while the error label does
		// not exist yet.
		buttonBar.setRefused(message != null);
		if (errorLabel != null) {
			errorLabel.setText(message != null ? message : "");
			errorLabel.getParent().layout();
		}
	}

	/**
	 * Closes the dialog and runs the callback.
	 */
	protected void onOk() {
		// Keeps the callback before close clears it, so it still runs after the shell is gone.
		final Callback confirmed = callback;
		close();
		if (confirmed != null) {
			confirmed.run();
		}
	}

	public void open(@NotNull Callback callback) {
		this.callback = callback;
		final Shell dialog = new Shell(window.getShell(), style | SWT.APPLICATION_MODAL);
		shell = dialog;
		dialog.setText(title);
		dialog.setLayout(new GridLayout(1, false));

		final Label headerLabel = new Label(dialog, SWT.NONE);
		headerLabel.setText(header);
		final FontData fontData = headerLabel.getFont().getFontData()[0];
		// The bold font is made from the label's first font data and is freed when the shell is
		// disposed, since SWT fonts must be disposed explicitly.
		final Font bold = new Font(dialog.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
		headerLabel.setFont(bold);
		dialog.addListener(SWT.Dispose, event -> bold.dispose());
		final Label descriptionLabel = new Label(dialog, SWT.WRAP);
		descriptionLabel.setText(description);

		// The content is created after the header and description, so in the one-column grid it
		// sits between them and the error line.
		createContent(dialog).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		errorLabel = new Label(dialog, SWT.NONE);
		errorLabel.setForeground(dialog.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Composite buttons = new Composite(dialog, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		final Button ok = new Button(buttons, SWT.PUSH);
		ok.addListener(SWT.Selection, event -> onOk());
		final Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, event -> close());
		for (Button button : new Button[]{ok, cancel}) {
			final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 90;
			button.setLayoutData(data);
		}
		// Binding applies the text and enabled state that were set on the ButtonBar before open.
		buttonBar.bind(ok);
		dialog.setDefaultButton(ok);
		dialog.pack();
		dialog.open();
	}

	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		// Clearing the callback means that an onOk arriving after close runs nothing.
		shell = null;
		callback = null;
	}

	/**
	 * The OK button's text and enabled state, kept until the button exists. An error message refuses OK
	 * whatever its enabled state.
	 */
	public static final class ButtonBar {
		private String okText = "OK";
		private boolean okEnabled = true;
		private boolean refused;
		@Nullable
		private Button ok;

		public void setOkText(@NotNull String text) {
			okText = text;
			if (ok != null) {
				ok.setText(text);
			}
		}

		public void setOkEnabled(boolean enabled) {
			okEnabled = enabled;
			if (ok != null) {
				// The button stays disabled while an error is shown, even if enabled is true. The
				// wanted state is kept, so it comes back once the error clears.
				ok.setEnabled(enabled && !refused);
			}
		}

		private void setRefused(boolean refused) {
			this.refused = refused;
			// Reapplies the stored enabled state so the refusal takes effect at once.
			setOkEnabled(okEnabled);
		}

		private void bind(@NotNull Button button) {
			ok = button;
			button.setText(okText);
			button.setEnabled(okEnabled && !refused);
		}
	}
}
