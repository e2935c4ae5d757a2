package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that dialogs and messages of an action belong to.
 */
public final class WindowContext {
	private final Shell shell;

	public WindowContext(@NotNull Shell shell) {
		this.shell = shell;
	}

	@NotNull
	public Shell getShell() {
		return shell;
	}
}
