package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Places the fields of a panel made by Layouts.createPanel.
 */
public final class PanelLayout {
	private PanelLayout() {
	}

	@NotNull
	public static PanelLayout of(@NotNull Composite panel) {
		return new PanelLayout();
	}

	/**
	 * The label left, the field filling the rest of the row.
	 */
	public void place(@NotNull TextEditor editor) {
		editor.getLabel().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 300;
		editor.getText().setLayoutData(data);
	}
}
