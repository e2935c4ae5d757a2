package norterex;

import org.eclipse.swt.graphics.GC;

/**
 * Draws a small icon vertically centered in a row.
 */
interface IconRenderer {
	void draw(int x, int y, int height, GC gc);

	int getWidth();
}
