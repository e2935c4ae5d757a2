package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Access rules of the repository tree's model.
 */
public final class RepositoryModel {
	private RepositoryModel() {
	}

	/**
	 * The tree's model is changed from the UI thread only.
	 */
	public static void ensureAccess() {
		Checks.check(Display.getCurrent() != null);
	}
}
