package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How one layout orders the nodes: the parent order and an optional commit to start with.
 */
final class LayoutOptions {
	private final @NotNull ParentOrder parentOrder;
	private final @Nullable CommitId startCommitId;

	LayoutOptions(@NotNull ParentOrder parentOrder, @Nullable CommitId startCommitId) {
		this.parentOrder = parentOrder;
		this.startCommitId = startCommitId;
	}

	@NotNull ParentOrder getParentOrder() {
		return parentOrder;
	}

	@Nullable CommitId getStartCommitId() {
		return startCommitId;
	}

	/**
	 * Topological order that follows one line of history as far as possible before another one,
	 * like `git log --graph`: the tips newest first (the start node before them), and after a node
	 * the parent that became ready last is taken next. With MERGE_PARENTS_FIRST that is the last
	 * merged parent; with PRIMARY_PARENTS_FIRST the first parent.
	 */
	static List order(@NotNull LayoutInput input, @NotNull LayoutOptions options) {
		Map<GraphNode, Integer> pending = input.pendingDescendants();
		List<GraphNode> tips = new ArrayList<>();
		for (GraphNode node : input.nodes) {
			if (pending.get(node) == 0) {
				tips.add(node);
			}
		}
		tips.sort(input.sorter);
		if (input.start != null && tips.remove(input.start)) {
			tips.addFirst(input.start);
		}
		Deque<GraphNode> stack = new ArrayDeque<>(tips);
		boolean primaryFirst = options.parentOrder == ParentOrder.PRIMARY_PARENTS_FIRST;
		List<GraphNode> ordered = new ArrayList<>();
		while (!stack.isEmpty()) {
			GraphNode node = stack.pop();
			ordered.add(node);
			List<GraphNode> children = new ArrayList<>(node.getChildren());
			if (primaryFirst) {
				children = children.reversed();
			}
			for (GraphNode child : children) {
				Integer count = pending.computeIfPresent(child, (c, n) -> n - 1);
				if (count != null && count == 0) {
					stack.push(child);
				}
			}
		}
		return ordered;
	}
}
