package norterex;

/**
 * Hands out the colors of new lanes, cycling through the palette's lane colors.
 */
final class LaneFactory {
	private final int colorCount;
	private int next;

	LaneFactory(int colorCount) {
		this.colorCount = Math.max(1, colorCount);
	}

	int nextColor() {
		int color = next;
		next = (next + 1) % colorCount;
		return color;
	}
}
