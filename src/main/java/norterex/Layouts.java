/*
 * Builds SWT panels for forms of labels and fields.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class Layouts {
	private Layouts() {
	}

	/**
	 * A panel of two columns: labels and their fields.
	 */
	@NotNull
	public static Composite createPanel(@NotNull Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		// Uses two columns of unequal width. Zero horizontal margin lets the panel sit flush with
		// its parent's content.
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		panel.setLayout(layout);
		return panel;
	}
}
