package norterex;

import org.eclipse.swt.SWT;

/**
 * Style of informational labels: DEFAULT wraps its text.
 */
public enum LabelStyle {
    DEFAULT(SWT.WRAP);

    final int swtStyle;

    LabelStyle(int swtStyle) {
        this.swtStyle = swtStyle;
    }
}
