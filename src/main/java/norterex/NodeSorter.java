package norterex;

import java.util.Comparator;

/**
 * Orders nodes that may come next: the newest (highest sort key) first.
 */
final class NodeSorter implements Comparator<GraphNode> {
	static final NodeSorter DEFAULT = new NodeSorter();

	@Override
	public int compare(GraphNode a, GraphNode b) {
		return Long.compare(b.getSortKey(), a.getSortKey());
	}
}
