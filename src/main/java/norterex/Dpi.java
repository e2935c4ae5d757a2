package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The display's scale factor against 96 dots per inch, at least 1.
 */
final class Dpi {
    private Dpi() {
    }

    static int getScale(@NotNull Control control) {
        return Math.max(1, Math.round(control.getDisplay().getDPI().x / 96f));
    }
}
