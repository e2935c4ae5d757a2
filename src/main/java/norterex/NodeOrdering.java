package norterex;

/**
 * How the lane layouter places lines: by default a lane that ends is used again by the next new
 * line; otherwise every new line gets a new lane on the right.
 */
final class NodeOrdering {
	private final boolean reuseLanes;

	NodeOrdering(boolean reuseLanes) {
		this.reuseLanes = reuseLanes;
	}

	static NodeOrdering defaults() {
		return new NodeOrdering(true);
	}

	boolean isReuseLanes() {
		return reuseLanes;
	}
}
