package norterex;

import org.eclipse.swt.SWT;

final class KeyModifiers {
    /**
     * Ctrl, or Command on macOS.
     */
    static final int PRIMARY_MODIFIER = SWT.MOD1;

    private KeyModifiers() {
    }
}
