/*
 * Builds the signature icon once per scale as an anonymous IconRenderer whose size is fixed at
 * construction.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.Nullable;

/**
 * The icons of log rows: the signed-commit icon, a green seal with a white tick.
 */
final class IconSet {
	final @Nullable IconRenderer signatureIcon;

	IconSet(int scale) {
		// 12 pixels at 100 %, never under 8: scale 50 gives max(8, 6) = 8, and scale 200 gives 24.
		int size = Math.max(8, 12 * scale / 100);
		signatureIcon = new IconRenderer() {
			@Override
			public void draw(int x, int y, int height, GC gc) {
				int top = y + (height - size) / 2;
				// The GC's colours and line width are saved here and restored after drawing, so
				// the caller's drawing state is left as it was.
				Color bg = gc.getBackground();
				Color fg = gc.getForeground();
				int width = gc.getLineWidth();
				gc.setBackground(new Color(0x2e, 0x8b, 0x3a));
				gc.fillOval(x, top, size, size);
				gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
				gc.setLineWidth(Math.max(1, size / 6));
				gc.drawPolyline(new int[]{x + size / 4, top + size / 2, x + size * 2 / 5, top + size * 3 / 4, x + size * 3 / 4, top + size / 4});
				gc.setLineWidth(width);
				gc.setBackground(bg);
				gc.setForeground(fg);
			}

			@Override
			public int getWidth() {
				return size;
			}
		};
	}
}
