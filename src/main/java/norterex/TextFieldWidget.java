/*
 * Pairs an SWT Label, which shows the caption followed by a colon, with a bordered single-line
 * Text that masks its input when password is set. The caption is kept in a field so that
 * bindLocalizer can translate it and relabel the label.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A captioned one-line text field.
 */
public final class TextFieldWidget {
    @NotNull
    private final Label label;
    @NotNull
    private final Text text;
    /**
     * Not final, because bindLocalizer replaces it with the localized text.
     */
    @NotNull
    private String caption;

    public TextFieldWidget(@NotNull String caption, boolean password, @NotNull Composite parent) {
        this.caption = caption;
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(caption + ":");
        // Or'ing in 0 leaves the style unchanged for fields that are not passwords.
        this.text = new Text(parent, SWT.BORDER | SWT.SINGLE | (password ? SWT.PASSWORD : 0));
    }

    public void bindLocalizer(@NotNull Localizer localizer) {
        // The stored caption is overwritten, so getCaption returns the localized text from here
        // on.
        this.caption = localizer.localize(this.caption);
        this.label.setText(this.caption + ":");
    }

    @NotNull
    public String getCaption() {
        return this.caption;
    }

    @NotNull
    public String getText() {
        return this.text.getText();
    }

    public void setEditable(boolean editable) {
        this.text.setEditable(editable);
    }

    public void clear() {
        this.text.setText("");
    }

    @NotNull
    Label getLabel() {
        return this.label;
    }

    @NotNull
    Text getTextControl() {
        return this.text;
    }
}
