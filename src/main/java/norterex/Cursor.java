package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the pieces of a row from left to right. It measures with the GC always and draws only
 * when painting; entries are recorded into the bounds only when painting.
 */
final class Cursor {
	private static final int GAP = 4;

	private final @NotNull GC gc;
	private final boolean paint;
	private final int y;
	private final int height;
	private final int limit;
	private final @NotNull LayoutBounds bounds;
	private int position;

	Cursor(@NotNull GC gc, boolean paint, int x, int y, int height, int limit, @NotNull LayoutBounds bounds) {
		this.gc = gc;
		this.paint = paint;
		this.position = x;
		this.y = y;
		this.height = height;
		this.limit = limit;
		this.bounds = bounds;
	}

	int getPosition() {
		return position;
	}

	/**
	 * Text in the GC's foreground; with ellipsize it is shortened with "..." to fit the limit.
	 */
	void text(@NotNull String text, @Nullable Font font, boolean ellipsize) {
		Font old = gc.getFont();
		if (font != null) {
			gc.setFont(font);
		}
		if (ellipsize) {
			text = shorten(text);
		}
		Point size = gc.textExtent(text);
		if (paint) {
			gc.drawText(text, position, y + (height - size.y) / 2, true);
		}
		position += size.x + GAP;
		gc.setFont(old);
	}

	/**
	 * A label in a rounded box, e.g. a branch name; painted boxes are recorded as entries.
	 */
	void chip(@NotNull String text, @NotNull RGB background, @Nullable Font font, @Nullable GraphEntry entry) {
		Font old = gc.getFont();
		if (font != null) {
			gc.setFont(font);
		}
		Point size = gc.textExtent(text);
		int width = size.x + 2 * GAP;
		if (paint) {
			Color fg = gc.getForeground();
			Color bg = gc.getBackground();
			gc.setBackground(new Color(background));
			gc.fillRoundRectangle(position, y + 1, width, height - 2, 6, 6);
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRoundRectangle(position, y + 1, width - 1, height - 3, 6, 6);
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
			gc.drawText(text, position + GAP, y + (height - size.y) / 2, true);
			gc.setForeground(fg);
			gc.setBackground(bg);
			if (entry != null) {
				bounds.add(entry, position, position + width);
			}
		}
		position += width + GAP;
		gc.setFont(old);
	}

	private @NotNull String shorten(@NotNull String text) {
		if (position + gc.textExtent(text).x <= limit) {
			return text;
		}
		for (int n = text.length() - 1; n > 0; n--) {
			String shortened = text.substring(0, n) + "...";
			if (position + gc.textExtent(shortened).x <= limit) {
				return shortened;
			}
		}
		return "...";
	}
}
