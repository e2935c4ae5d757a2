/*
 * Wraps one commit move or squash as an action item and runs it through the handler's CommitMover.
 * Source and target are held as RefHolders built with the drop context. The title is fixed at
 * construction: "Move Commit" for plain moves, and for squashes "Squash" when the two commits are
 * parent and child, otherwise the mover's default title. Squashes always ask for confirmation;
 * plain moves ask only when MOVE_CONFIRMATION_PROP is set.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 @see CommitMover
 */
class MoveCommitDropAction implements ActionItem {
	final BaseDropHandler handler;
	private final RefHolder source;
	private final RefHolder target;
	private final boolean keepSource;
	private final boolean squash;
	private final ActionContext options;
	private final String title;
	
	protected MoveCommitDropAction(BaseDropHandler handler, GraphNode source, GraphNode target, boolean keepSource, boolean squash, @NotNull DropContext spec, @NotNull ActionContext options) {
		this.handler = handler;
		this.keepSource = keepSource;
		this.squash = squash;
		this.options = options;
		
		this.source = new RefHolder(source, spec);
		this.target = new RefHolder(target, spec);
		this.title = squash ?
				chooseActionName(source, target) :
				"Move Commit";
	}
	
	@Override public @NotNull String getTitle() {
		return this.title;
	}
	
	@Override
	public @NotNull String getDescription() {
		return this.title;
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public boolean needsConfirmation() {
		return this.squash || BaseDropHandler.MOVE_CONFIRMATION_PROP.getValue();
	}
	
	@Override
	public void execute() {
		// The fifth mover argument is always false, and the action kind is always named Move,
		// whether or not this squashes.
		this.handler.commitMover.move(this.source, this.target, this.keepSource, this.squash, false, new ActionKind("Move"), this.options.getWindow(), this.options.getOwner());
	}
	
	/**
	 * Checks both directions, so it gives "Squash" whether the target is the source's child or the
	 * source is the target's child.
	 */
	private String chooseActionName(GraphNode source, GraphNode target) {
		boolean targetIsSourceChild = isParentOf(source, target);
		boolean sourceIsTargetChild = isParentOf(target, source);
		if (targetIsSourceChild || sourceIsTargetChild) {
			return "Squash";
		} else {
			return this.handler.commitMover.getDefaultTitle();
		}
	}
	
	/**
	 * Each parent id is compared, so a merge commit counts as a child of every one of its parents.
	 * A null commit id or a null parent list gives false.
	 */
	private boolean isParentOf(GraphNode parent, GraphNode child) {
		CommitId id = parent.getCommitId();
		List parentIds = child.getParentIds();
		if (id != null && parentIds != null) {
			for (Object next : parentIds) {
				CommitId commitId = (CommitId) next;
				if (commitId.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}
	
}
