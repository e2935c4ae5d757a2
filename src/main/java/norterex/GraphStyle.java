package norterex;

/**
 * The geometry of the graph column: lane width and dot diameter in pixels (at 100 %).
 */
record GraphStyle(int laneWidth, int dotSize) {
	static final GraphStyle DEFAULT = new GraphStyle(14, 8);
}
