package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the commit a single dragged commit is placed onto (or squashed into) for a drop on a
 * log node: the drop target itself, or - when the target cannot take it - its nearest
 * first-parent ancestor that can. The commit must lie on the dragged commit's own first-parent
 * line, above or below it.
 */
final class ParentFinder {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.dnd");

	private ParentFinder() {
	}

	/**
	 * For a move: no parent when the dragged commit already sits on the found commit.
	 *
	 * @return the parent node (or null) and whether it is the drop target itself
	 */
	static @NotNull Pair<GraphNode, Boolean> find(@NotNull List sources, @NotNull GraphNode target, @NotNull GraphAdapter adapter) {
		return find(sources, target, adapter, false);
	}

	/**
	 * For a squash: the dragged commit's own parent counts too.
	 */
	static @NotNull Pair<GraphNode, Boolean> findAny(@NotNull List sources, @NotNull GraphNode target, @NotNull GraphAdapter adapter) {
		return find(sources, target, adapter, true);
	}

	private static Pair<GraphNode, Boolean> find(List sources, GraphNode target, GraphAdapter adapter, boolean any) {
		GraphNode source = (GraphNode) adapter.toCommit(sources.getFirst());
		Set candidates = new HashSet<>(adapter.getCandidates());
		GraphNode node = target;
		while (node != null && node != source && !(candidates.contains(node) && adapter.isMovable(node))) {
			node = firstParent(node);
		}
		if (node == null || node == source || !(isOnLine(source, node) || isOnLine(node, source))) {
			return new Pair<>(null, false);
		}
		List parentIds = source.getParentIds();
		if (!any && !parentIds.isEmpty() && Objects.equals(parentIds.getFirst(), node.getCommitId())) {
			return new Pair<>(null, false);
		}
		LOG.debug("'" + adapter.getSubject(source) + "' (" + adapter.getTypeLabel(source) + ") goes onto '"
				+ adapter.getSubject(node) + "' (" + adapter.getTypeLabel(node) + ")");
		return new Pair<>(node, node == target);
	}

	/**
	 * Whether ancestor is reached from node along first parents.
	 */
	private static boolean isOnLine(GraphNode node, GraphNode ancestor) {
		for (GraphNode next = node; next != null; next = firstParent(next)) {
			if (next == ancestor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The log's children of a node are its parent commits, first parent first.
	 */
	private static @Nullable GraphNode firstParent(GraphNode node) {
		List children = node.getChildren();
		return children.isEmpty() ? null : (GraphNode) children.getFirst();
	}
}
