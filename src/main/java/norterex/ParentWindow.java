/*
 * Gives dialogs a shell to open over; the shell is looked up on each call, and a disposed control
 * yields null instead of a stale shell.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window that dialogs are opened over.
 */
@FunctionalInterface
public interface ParentWindow {
    @Nullable
    Shell getShell();

    @NotNull
    static ParentWindow of(@NotNull Control control) {
        return () -> control.isDisposed() ? null : control.getShell();
    }
}
