package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * The display's scale in percent (100 at 96 dpi), rounded to 25 %.
 */
final class DisplayScale {
	private DisplayScale() {
	}

	static int scaleFor(Display display) {
		int dpi = display.getDPI().y;
		return Math.max(100, Math.round(dpi * 4f / 96f) * 25);
	}
}
