package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Checks that long-running work such as a log layout is not done on the UI thread.
 */
public final class ThreadChecks {
	private ThreadChecks() {
	}

	public static void check() {
		Checks.check(Display.getCurrent() == null);
	}
}
