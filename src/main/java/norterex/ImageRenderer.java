/*
 * Draws the root-commit icon once, at construction, into a partly transparent image sized for the
 * display scale, then paints it vertically centered in each row. The image lives until the display
 * is disposed.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * The root-commit icon: a small dark "⊥" (a stem on a base line), drawn as an image built for
 * the display's scale.
 */
final class ImageRenderer implements IconRenderer {
	private final Image image;
	private final int size;

	ImageRenderer(int scale, Display display) {
		// Scale is a percentage. 200 gives 24 pixels, while 50 gives 6, which is raised to the
		// 8-pixel minimum.
		size = Math.max(8, 12 * scale / 100);
		ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[size * size];
		int stroke = Math.max(1, size / 6);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// With size 12, stroke is 2, so the stem covers columns 5 to 7 from row 2 down.
				// The base covers rows 9 and 10.
				boolean stem = Math.abs(x - size / 2) <= stroke / 2 && y >= size / 6;
				boolean base = y >= size - stroke - size / 8 && y < size - size / 8;
				if (stem || base) {
					data.setPixel(x, y, 0x404040);
					data.alphaData[y * size + x] = (byte)255;
				}
			}
		}
		image = new Image(display, data);
		display.disposeExec(image::dispose);
	}

	@Override
	public void draw(int x, int y, int height, GC gc) {
		gc.drawImage(image, x, y + (height - size) / 2);
	}

	@Override
	public int getWidth() {
		return size;
	}
}
