package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts the working tree row on top of the nodes, linked to the HEAD node. DEFAULT adds none.
 */
class WorkingTreeSource {
	static final WorkingTreeSource DEFAULT = new WorkingTreeSource(null);

	private final @Nullable WorkingTreeInfo info;

	WorkingTreeSource(@Nullable WorkingTreeInfo info) {
		this.info = info;
	}

	@Nullable WorkingTreeNode prependWorkingTree(@NotNull List nodes, @NotNull WorkingTreeStyle style) {
		if (info == null) {
			return null;
		}
		WorkingTreeNode node = new WorkingTreeNode(info, style);
		for (GraphNode head : (List<GraphNode>)nodes) {
			if (info.headId() != null && info.headId().equals(head.getCommitId())) {
				GraphNode.link(node, head);
				break;
			}
		}
		nodes.addFirst(node);
		return node;
	}
}
