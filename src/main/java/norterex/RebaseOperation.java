/*
 * Runs the rebase prepared by RebaseDropFactory. It passes the drop target's commit, the drop
 * source, the target ref and the base commit id, plus the factory's user, repository and hooks, to
 * RebaseBuilder. It returns RebaseBuilder's result, reading these shared values from the factory
 * at run time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseOperation extends OperationBase {
	final Ref ref;
	final CommitId commit;
	final RebaseDropFactory parent;
	
	RebaseOperation(RebaseDropFactory rebaseDropAction, String title, String description, DragSource dropSpec, ActionContext options, Ref targetRef, CommitId root) {
		super(title, description, dropSpec, options);
		
		this.parent = rebaseDropAction;
		this.ref = targetRef;
		this.commit = root;
	}
	
	@Override protected @NotNull Result runOperation(@NotNull DragSource source, @NotNull Progress progress) {
		return RebaseBuilder.rebase(
				new CommitHandle(this.parent.dropTarget.getCommit()), source,
				this.ref,
				this.commit,
				this.parent.actions.getUser(),
				this.parent.repository, progress,
				this.parent.hooks);
	}
	
}
