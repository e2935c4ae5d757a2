/*
 * Builds at most one Rebase operation for a drop of one or two commits. It is offered only when
 * the selected node is the commit the drop context names as its drop commit. With two dragged
 * nodes, the one that is not the selected node becomes the root. The root's first parent is passed
 * to RebaseOperation as the base, together with the context's target ref. A walk from the selected
 * node down to the root counts the commits and builds the description.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseDropFactory {
	private final List commits;
	final GraphNode dropTarget;
	private final @NotNull GraphLayout repoState;
	private final @NotNull DropContext dropSpec;
	final ActionContext actions;
	final Repository repository;
	final Mapper hooks;
	
	public RebaseDropFactory(@NotNull List commits, @NotNull GraphNode dropTarget, @NotNull GraphLayout repoState, @NotNull DropContext dropSpec, @NotNull ActionContext actions, @NotNull Repository repository, @Nullable Mapper hooks) {
		this.repoState = repoState;
		this.dropSpec = dropSpec;
		this.commits = commits;
		this.dropTarget = dropTarget;
		this.actions = actions;
		this.repository = repository;
		this.hooks = hooks;
	}
	
	public @NotNull List getActions() {
		GraphNode selectedTopChild = repoState.getSelectedNode();
		if (selectedTopChild != null && Objects.equals(selectedTopChild.getCommitId(), this.dropSpec.getDropCommitId())) {
			GraphNode root;
			// With two nodes, one must be the selected node itself; otherwise no action results.
			if (this.commits.size() == 1) {
				root = (GraphNode) this.commits.getFirst();
			} else if (this.commits.size() == 2) {
				GraphNode node1 = (GraphNode) this.commits.getFirst();
				GraphNode node2 = (GraphNode) this.commits.get(1);
				if (node1 == selectedTopChild) {
					root = node2;
				} else if (node2 == selectedTopChild) {
					root = node1;
				} else {
					return Collections.emptyList();
				}
			} else {
				return Collections.emptyList();
			}
			CommitId rootCommitId = root.getCommitId();
			if (rootCommitId == null) {
				return Collections.emptyList();
			}
			List parentIds = root.getParentIds();
			if (parentIds == null || parentIds.isEmpty()) {
				return Collections.emptyList();
			}
			// Only the first parent is used, so any further parents of a merge root are ignored.
			CommitId snapshotId = (CommitId) parentIds.getFirst();
			Ref targetRef = this.dropSpec.getTargetRef();
			if (targetRef == null) {
				return Collections.emptyList();
			}
			
			GraphNode mainBranchBase = selectedTopChild;
			int count = 1;
			// Follows single-child links only, and a fork gives no action. Example: selected S has
			// one child A, whose only child is the root R, so count goes 1, 2, 3 and the text
			// reads "Rebase 3 commits from ...".
			while (mainBranchBase != null && !Objects.equals(mainBranchBase.getCommitId(), rootCommitId)) {
				List children = mainBranchBase.getChildren();
				if (children.size() == 1) {
					mainBranchBase = (GraphNode) children.getFirst();
					count++;
				} else {
					return Collections.emptyList();
				}
			}
			// A null node met during the walk ends without an action.
			if (mainBranchBase == null) {
				return Collections.emptyList();
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("Rebase ");
			sb.append(count);
			sb.append(" commit");
			if (count > 1) {
				sb.append("s");
			}
			sb.append(" from '");
			sb.append(targetRef.getName());
			sb.append("' to '");
			sb.append(GraphNode.nameOf(this.dropTarget));
			sb.append("'");
			return List.of(
					new RebaseOperation(this, "Rebase",
							sb.toString(),
							this.dropSpec,
							this.actions, targetRef,
							snapshotId));
		}
		return Collections.emptyList();
	}
	
}
