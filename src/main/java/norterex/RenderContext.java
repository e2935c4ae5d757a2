/*
 * Derives the paint resources for log rows from a control: its font, a bold copy of that font, the
 * display scale and icon sets built for that scale.
 */
package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The fonts, scale and icons rows are painted with.
 */
final class RenderContext {
	final @NotNull Font font;
	final @NotNull Font boldFont;
	final int scale;
	final @NotNull IconSet icons;
	final @NotNull ExtraIcons extraIcons;

	RenderContext(@NotNull Control control) {
		font = control.getFont();
		FontData[] data = font.getFontData();
		for (FontData d : data) {
			d.setStyle(d.getStyle() | org.eclipse.swt.SWT.BOLD);
		}
		boldFont = new Font(control.getDisplay(), data);
		// The bold font is created here, so it is disposed together with the control that uses it.
		control.addDisposeListener(e -> boldFont.dispose());
		scale = DisplayScale.scaleFor(control.getDisplay());
		icons = new IconSet(scale);
		extraIcons = ExtraIcons.NONE;
	}
}
