package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The nodes to order, how to sort nodes that are equally ready, and the node to start with.
 */
final class LayoutInput {
	final @NotNull List<GraphNode> nodes;
	final @NotNull NodeSorter sorter;
	final @Nullable GraphNode start;

	private LayoutInput(@NotNull List<GraphNode> nodes, @NotNull NodeSorter sorter, @Nullable GraphNode start) {
		this.nodes = nodes;
		this.sorter = sorter;
		this.start = start;
	}

	static @NotNull LayoutInput create(@NotNull List nodes, @NotNull NodeSorter sorter, @Nullable GraphNode start) {
		return new LayoutInput(List.copyOf((List<GraphNode>)nodes), sorter, start);
	}

	/**
	 * For each node, how many of its descendants are among the nodes.
	 */
	@NotNull Map<GraphNode, Integer> pendingDescendants() {
		Map<GraphNode, Integer> pending = new HashMap<>();
		for (GraphNode node : nodes) {
			pending.put(node, 0);
		}
		for (GraphNode node : nodes) {
			for (GraphNode child : node.getChildren()) {
				pending.computeIfPresent(child, (c, n) -> n + 1);
			}
		}
		return pending;
	}
}
