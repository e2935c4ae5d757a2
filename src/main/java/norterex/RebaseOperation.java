package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseOperation extends OperationBase {
	final Ref ref;
	final CommitId commit;
	final RebaseDropFactory parent;
	
	/**
	 * The root argument is the parent commit chosen by RebaseDropFactory, not the dragged root
	 * itself.
	 */
	RebaseOperation(RebaseDropFactory rebaseDropAction, String title, String description, DragSource dropSpec, ActionContext options, Ref targetRef, CommitId root) {
		super(title, description, dropSpec, options);
		
		this.parent = rebaseDropAction;
		this.ref = targetRef;
		this.commit = root;
	}
	
	@Override protected @NotNull Result createOperation(@NotNull DragSource actions, @NotNull Progress progress) {
		ActionContext options = this.parent.actions;
		Result result = RebaseBuilder.rebase(
				new CommitHandle((CommitId) this.parent.dropTarget.getCommit()), actions,
				this.ref,
				this.commit,
				options.getUser(),
				this.parent.repository, progress,
				this.parent.hooks);
		return result;
	}
	
}
