package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out a form top to bottom: each control is attached below another one, with gaps collected
 * from the section, spacer and row calls before it.
 */
public final class FormLayout {
    private static final int MARGIN = 12;
    private static final int ROW_GAP = 6;
    private static final int SECTION_GAP = 14;
    private static final int CAPTION_WIDTH = 80;

    @NotNull
    private final Composite parent;
    @Nullable
    private Control last;
    private int pendingGap;

    public FormLayout(@NotNull Composite parent) {
        this.parent = parent;
        org.eclipse.swt.layout.FormLayout layout = new org.eclipse.swt.layout.FormLayout();
        layout.marginWidth = MARGIN;
        layout.marginHeight = MARGIN;
        parent.setLayout(layout);
    }

    @Nullable
    public Control lastControl() {
        return this.last;
    }

    public void newSection() {
        this.pendingGap += SECTION_GAP;
    }

    public void addSpacer() {
        this.pendingGap += ROW_GAP;
    }

    /**
     * Starts a row: the next control goes at least a row gap below the previous one.
     */
    public void newRow() {
        this.pendingGap = Math.max(this.pendingGap, this.last == null ? 0 : ROW_GAP);
    }

    public void addRowGap() {
        this.pendingGap += ROW_GAP;
    }

    public void addSeparator() {
        this.pendingGap += SECTION_GAP;
        attach(new Label(this.parent, SWT.SEPARATOR | SWT.HORIZONTAL), this.last, 0);
    }

    public void attach(@NotNull Control control, @Nullable Control below, int indent) {
        FormData data = control.getLayoutData() instanceof FormData given ? given : new FormData();
        data.top = top(below, 0);
        data.left = new FormAttachment(0, indent);
        if (data.width == SWT.DEFAULT) {
            data.right = new FormAttachment(100, 0);
        }
        control.setLayoutData(data);
        this.last = control;
        this.pendingGap = 0;
    }

    /**
     * The caption on the left, the text field filling the rest of the row.
     */
    public void attachField(@NotNull TextFieldWidget field, @Nullable Control below, int indent) {
        FormData caption = new FormData();
        caption.top = top(below, 3);
        caption.left = new FormAttachment(0, indent);
        field.getLabel().setLayoutData(caption);
        FormData text = new FormData(300, SWT.DEFAULT);
        text.top = top(below, 0);
        text.left = new FormAttachment(0, indent + CAPTION_WIDTH);
        text.right = new FormAttachment(100, 0);
        field.getTextControl().setLayoutData(text);
        this.last = field.getTextControl();
        this.pendingGap = 0;
    }

    /**
     * A label with the given font; the gaps above and below are counted in half row gaps.
     */
    public void attachLabel(@NotNull String text, @Nullable Control below, int indent, int gapAbove, int gapBelow, @NotNull Font font) {
        Label label = new Label(this.parent, SWT.NONE);
        label.setText(text);
        label.setFont(font);
        this.pendingGap += gapAbove * ROW_GAP / 2;
        attach(label, below, indent);
        this.pendingGap = gapBelow * ROW_GAP / 2;
    }

    @NotNull
    private FormAttachment top(@Nullable Control below, int offset) {
        return below == null ? new FormAttachment(0, this.pendingGap + offset) : new FormAttachment(below, this.pendingGap + offset);
    }
}
