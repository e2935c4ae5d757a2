/*
 * Orders graph nodes by releasing a node once its pendingDescendants count reaches zero, and each
 * emitted node lowers its children's counts by one. Among ready nodes, the one earliest in the
 * input goes first.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Keeps the given order of the nodes as far as every node stays above its children.
 */
final class NaturalOrder {
	private NaturalOrder() {
	}

	static List order(LayoutInput input) {
		Map<GraphNode, Integer> position = new HashMap<>();
		for (GraphNode node : input.nodes) {
			position.put(node, position.size());
		}
		Map<GraphNode, Integer> pending = input.pendingDescendants();
		PriorityQueue<GraphNode> ready = new PriorityQueue<>((a, b) -> Integer.compare(position.get(a), position.get(b)));
		for (GraphNode node : input.nodes) {
			if (pending.get(node) == 0) {
				ready.add(node);
			}
		}
		List<GraphNode> ordered = new ArrayList<>();
		while (!ready.isEmpty()) {
			GraphNode node = ready.poll();
			ordered.add(node);
			for (GraphNode child : node.getChildren()) {
				// Children absent from the count map are skipped. With input [A, B, C], where C
				// has child A and A starts at count 1, the order is B, C, then A.
				Integer count = pending.computeIfPresent(child, (c, n) -> n - 1);
				if (count != null && count == 0) {
					ready.add(child);
				}
			}
		}
		return ordered;
	}
}
