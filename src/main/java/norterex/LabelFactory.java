/*
 * Builds one SWT label with the given text, font and style. Its width is fixed through FormData,
 * so a wrapping style breaks lines at that width.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates text labels that wrap at a given width.
 */
final class LabelFactory {
    private LabelFactory() {
    }

    @NotNull
    static Control create(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent, @NotNull LabelStyle style) {
        Label label = new Label(parent, style.swtStyle);
        label.setText(text);
        label.setFont(font);
        // FormData applies only under a FormLayout parent. SWT.DEFAULT leaves the height to the
        // wrapped text.
        label.setLayoutData(new FormData(width, SWT.DEFAULT));
        return label;
    }
}
