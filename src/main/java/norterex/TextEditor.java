package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled single-line text field.
 */
public final class TextEditor {
	private final Label label;
	private final Text text;

	private TextEditor(@NotNull Label label, @NotNull Text text) {
		this.label = label;
		this.text = text;
	}

	@NotNull
	public static TextEditor createLabeled(@NotNull String label, @NotNull Composite parent) {
		final Label labelWidget = new Label(parent, SWT.NONE);
		labelWidget.setText(label + ":");
		return new TextEditor(labelWidget, new Text(parent, SWT.BORDER | SWT.SINGLE));
	}

	/**
	 * @param readOnly         whether the text cannot be edited
	 * @param selectAllOnFocus whether the whole text is selected when the field gets the focus
	 */
	public void configure(boolean readOnly, boolean selectAllOnFocus) {
		text.setEditable(!readOnly);
		if (selectAllOnFocus) {
			text.addListener(SWT.FocusIn, event -> text.selectAll());
		}
	}

	public void focus() {
		text.setFocus();
	}

	public void addEditorListener(@NotNull EditorListener listener) {
		text.addListener(SWT.Modify, event -> listener.editorChanged(new EditorEvent(this)));
	}

	@NotNull
	public String getValue() {
		return text.getText();
	}

	public void setValue(@NotNull String value) {
		text.setText(value);
	}

	/**
	 * The text without leading and trailing white space, or null when nothing is left.
	 */
	@Nullable
	public String getTrimmedValue() {
		final String value = text.getText().trim();
		return value.isEmpty() ? null : value;
	}

	@NotNull
	Label getLabel() {
		return label;
	}

	@NotNull
	Text getText() {
		return text;
	}
}
