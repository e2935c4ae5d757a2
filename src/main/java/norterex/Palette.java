/*
 * Holds a cycle of lane colors and four ref-label backgrounds; DEFAULT supplies eight lane colors.
 */
package norterex;

import org.eclipse.swt.graphics.RGB;

/**
 * The colors of the log: lane colors and the backgrounds of ref labels.
 */
final class Palette {
	static final Palette DEFAULT = new Palette(new RGB[]{
		new RGB(0x1f, 0x77, 0xb4), new RGB(0xd6, 0x27, 0x28), new RGB(0x2c, 0xa0, 0x2c), new RGB(0xff, 0x7f, 0x0e),
		new RGB(0x94, 0x67, 0xbd), new RGB(0x8c, 0x56, 0x4b), new RGB(0xe3, 0x77, 0xc2), new RGB(0x17, 0xbe, 0xcf)
	}, new RGB(0xc8, 0xf0, 0xc8), new RGB(0xcc, 0xdd, 0xf5), new RGB(0xfa, 0xeb, 0xa8), new RGB(0xe6, 0xe6, 0xe6));

	private final RGB[] lanes;
	final RGB localRef;
	final RGB remoteRef;
	final RGB tagRef;
	final RGB otherRef;

	Palette(RGB[] lanes, RGB localRef, RGB remoteRef, RGB tagRef, RGB otherRef) {
		this.lanes = lanes;
		this.localRef = localRef;
		this.remoteRef = remoteRef;
		this.tagRef = tagRef;
		this.otherRef = otherRef;
	}

	int laneCount() {
		return lanes.length;
	}

	RGB lane(int color) {
		// Any index, even negative or past the end, picks a color by floorMod; e.g. with 8 colors,
		// 10 gives lane 2 and -1 gives lane 7.
		return lanes[Math.floorMod(color, lanes.length)];
	}
}
