/*
 * Builds the draggable items for a commit row in the graph, and turns a drop of commits or refs
 * onto another commit into a list of action items. buildDraggables collects the refs and HEAD
 * under the mouse position, falling back to the commit itself. canDrop and drop both run
 * computeDrop: canDrop only checks whether any item results, while drop hands the list to the
 * DropPolicy. computeDrop first tries a single-commit move or squash via tryRebase, then adds ref
 * actions from the policy, then rebase actions from buildRebaseActions. Subclasses supply the
 * graph layout for a drag source and decide which nodes can receive a dragged commit.
 */
package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 Helper methods for implementing DnD where a commit/commit list is dropped onto another commit possibly creating
 a new ref or moving an existing one, possibly also rebasing a commit. Handles drag source generation using {@link DraggableSource}
 and drop target.
 */
public abstract class BaseDropHandler implements DraggableSource {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.dnd");
	/**
	 * Read with getValue on every buildDraggables call, so a changed setting applies to the next
	 * drag.
	 */
	private final static com.syntevo.q.core.prop.BooleanProp REF_DRAGS_COMMIT_PROP = new DraggingRefAlsoDragsCommitProp();
	/**
	 * Decides whether rebase actions are still added after tryRebase has already produced a move
	 * or squash item.
	 */
	private final static com.syntevo.q.core.prop.BooleanProp OFFER_ADVANCED_PROP = new OfferAdvancedOpsOnAncestorsProp();
	/**
	 * Package-private so MoveCommitDropAction can decide whether a plain move asks for
	 * confirmation.
	 */
	final static com.syntevo.q.core.prop.BooleanProp MOVE_CONFIRMATION_PROP = new MoveCommitConfirmationProp();
	
	private final Repository repository;
	final CommitMover commitMover;
	private final DropPolicy dropPolicy;
	/**
	 * Only used in buildDraggables: together with REF_DRAGS_COMMIT_PROP it lets the commit be
	 * dragged alongside its refs.
	 */
	private final boolean offerAdvanced;
	/**
	 * May be null; it is passed unchanged to each RebaseDropFactory and from there into the
	 * rebase.
	 */
	private final Mapper hooks;
	
	protected BaseDropHandler(@NotNull Repository repository, @NotNull CommitMover commitMover, @NotNull DropPolicy dropPolicy, boolean offerAdvanced, @Nullable Mapper hooks) {
		this.repository = repository;
		this.commitMover = commitMover;
		this.dropPolicy = dropPolicy;
		this.offerAdvanced = offerAdvanced;
		
		this.hooks = hooks;
	}
	
	/**
	 * Gives an empty list for a node without a commit id. A ref entry under mouseX becomes a
	 * draggable only if the policy allows the ref and the entry has no target. A HEAD entry
	 * becomes a draggable bound to the node's branch. The commit itself, with a null entry, is
	 * added last under the condition below.
	 */
	public final @NotNull List buildDraggables(@NotNull GraphNode commitNode, int mouseX) {
		CommitId commitId = commitNode.getCommitId();
		if (commitId == null) {
			return Collections.emptyList();
		}
		
		BranchRef branchRef = commitNode.getBranchRef();
		
		List<DropItem> draggables = new ArrayList<>();
		
		// Only its emptiness matters. If the pointer is over a disallowed ref, the fallback commit
		// drag is suppressed rather than the commit being dragged silently in its place.
		Set<Ref> rejectedRefs = new HashSet<>();
		
		List<GraphEntry> entries = commitNode.getGraph().getEntries(mouseX);
		for (GraphEntry entry : entries) {
			Object value = entry.getValue();
			
			if (value instanceof RefEntry refEntry) {
				Ref ref = refEntry.getRef();
				if (dropPolicy.allowsRef(ref) && refEntry.getTarget() == null) {
					draggables.add(new DropItem(DropHelper.forRef(commitId, ref, branchRef), entry));
				} else {
					// Remember refs that may not be dragged:
					rejectedRefs.add(ref);
				}
			} else
			if (value == "HEAD") {
				draggables.add(new DropItem(DropHelper.forHead(branchRef), entry));
			}
		}
		
		// If the commit is dragged:
		if ((draggables.isEmpty() && rejectedRefs.isEmpty()) ||
			(this.offerAdvanced && REF_DRAGS_COMMIT_PROP.getValue())) {
			draggables.add(new DropItem(commitNode, null));
		}
		
		return draggables;
	}
	
	@Override
	public @NotNull List createDraggableObjects(@NotNull Object object, int mouseX) {
		// The cast assumes the drag source supplies GraphNode objects.
		return buildDraggables((GraphNode) object, mouseX);
    }
	
	protected @Nullable abstract GraphLayout findRepoState(@NotNull DragSource dragSource);
	
	protected abstract boolean canDragCommit(@NotNull GraphNode graphNode);
	
	protected boolean canDrop(@NotNull List dragged, @NotNull List dropObjects, @NotNull GraphNode target, boolean asCommandDescription, @NotNull DropContext spec, @NotNull ActionContext options) {
		// The execute flag only switches the debug log, so canDrop computes the same list that
		// drop would apply.
		List dropOperations = computeDrop(dragged, dropObjects, target, asCommandDescription, spec, options, false);
		return dropOperations.size() > 0;
	}
	
	protected void drop(@NotNull List dragged, @NotNull List dropObjects, @NotNull GraphNode target, boolean asCommandDescription, @NotNull DropContext spec, @NotNull ActionContext options) {
		List dropOperations = computeDrop(dragged, dropObjects, target, asCommandDescription, spec, options, true);
		dropPolicy.apply(dropOperations);
	}
	
	/**
	 * Anything that is not the HEAD marker, a ref entry or a ref gives null, and computeDrop then
	 * ignores that drop object.
	 */
	@Nullable protected Ref toRef(Object obj) {
		if (obj == "HEAD") {
			return Ref.HEAD;
		}
		
		if (obj instanceof RefEntry refEntry) {
			return refEntry.getRef();
		}
		
		if (obj instanceof Ref) {
			return (Ref) obj;
		}
		
		return null;
	}
	
	/**
	 * Returns no actions when the subclass finds no layout, or when the mode is anything but
	 * NORMAL.
	 */
	private List computeDrop(List dragged, List dropObjects, GraphNode target, boolean asCommandDescription, @NotNull DropContext spec, @NotNull ActionContext options, boolean execute) {
		if (execute) {
			LOG.debug("Dropping " + dragged + " onto " + target + " (dropObjects=" + dropObjects + ")");
		}
		GraphLayout graphLayout = findRepoState(spec);
		if (graphLayout == null) {
			return Collections.emptyList();
		}
		DropMode mode = spec.getMode();
		if (mode != DropMode.NORMAL) {
			return Collections.emptyList();
		}
		
		// Unlike the constructor's offerAdvanced, this comes from the repository settings. It
		// allows local target refs and skips the blocked-target checks below.
		boolean advanced = repository.getSettings().isAdvancedOnAncestors();
		
		List<GraphNode> draggedNodes = new ArrayList<>();
		
		BranchRef common = null;
		
		// A node whose branch differs from the first one resets common to null and ends the loop,
		// so later nodes never reach draggedNodes.
		for (Object item : dragged) {
			if (item instanceof GraphEntry graphEntry) {
				item = graphEntry.getValue();
			}
			if (!(item instanceof GraphNode)) {
				continue;
			}
			GraphNode graphNode = (GraphNode) item;
			draggedNodes.add(graphNode);
			BranchRef other = graphNode.getBranchRef();
			if (common == null) {
				common = other;
			} else
			if (!Objects.equals(other, common)) {
				common = null;
				break;
			}
		}
		
		// If there is common branch among the dragged snapshots, use it as the destination branch:
		if (!BranchRef.isCompatible(common, true)) {
			common = BranchRef.DEFAULT;
		}
		
		List<ActionItem> actionItems = new ArrayList<>();
		// A null result means a move does not apply. A list, even an empty one, still marks the
		// drop as a rebase for the checks below.
		List<ActionItem> moveActionItems = tryRebase(target, draggedNodes, common, asCommandDescription, spec, options);
		boolean isRebase = false;
		if (moveActionItems != null) {
			actionItems.addAll(moveActionItems);
			isRebase = true;
		}
		// For a command description only the move or squash items are reported; ref and rebase
		// actions are never computed.
		if (asCommandDescription) {
			return actionItems;
		}
		
		// Determine the target ref into which the commit was dropped.
		Ref targetRef = null;
		// The last usable ref wins. Local refs are skipped unless advanced is set, so targetRef
		// stays null if only local refs were dropped on.
		for (Object obj : dropObjects) {
			Ref ref = toRef(obj);
			if (ref != null) {
				if (Ref.isLocal(ref) && !advanced) {
					continue;
				}
				targetRef = ref;
			}
		}
		
		if (!advanced) {
			// Disallow drops onto blocked targets:
			if (target.getBlockingOp() != null) {
				return actionItems;
			}
			Status status = target.getStatus();
			if (status != null && status.isBlocking()) {
				return actionItems;
			}
			if (Utils.blocksDrop(target)) {
				return actionItems;
			}
		}
		
		CommitId commitId = target.getCommitId();
		if (commitId != null) {
			// moveOnly is true only when the chosen ref equals the target ref reported by the drop
			// context.
			boolean moveOnly = targetRef != null && Objects.equals(spec.getTargetRef(), targetRef);
			MoveParams params = new MoveParams(commitId, targetRef, target.getBranchRef(), moveOnly);
			actionItems.addAll(dropPolicy.createActions(dragged, params, spec, options));
		}
		
		// Check where commit will be created relative to the existing selection:
		if (isRebase && !OFFER_ADVANCED_PROP.getValue()) {
			// With the property at its default of false, a drop that produced a move or squash
			// item gets no rebase actions.
			return actionItems;
		}
		
		GraphNode selected = graphLayout.getSelectedNode();
		// Rebase actions are withheld when the selected node is reachable from the target through
		// child links.
		if (selected != null && isAncestor(target, selected)) {
			return actionItems;
		}
		
		actionItems.addAll(buildRebaseActions(draggedNodes, common, target, targetRef, spec, options));
		
		return actionItems;
	}
	
	/**
	 Try to move or squash a single dragged local commit onto the target.
	 @return null if this does not apply. Otherwise, the list of operations will be returned, possibly empty if no parent was found.  
	 */
	private @Nullable List tryRebase(GraphNode target, List sources, @NotNull BranchRef destBranch, boolean asCommandDescription, @NotNull DropContext spec, ActionContext options) {
		if (!DropPolicy.allows(spec, false)) {
			return null; // no rebase possible
		}
		if (!canDragCommit(target)) {
			return null;
		}
		if (!BranchRef.isCompatible(destBranch, target.getBranchRef())) {
			return null;
		}
		// Only one dragged node qualifies, it must be local, and the target must be local, remote
		// or a tag.
		if (sources.size() != 1) {
			return null;
		}
		
		GraphNode source = (GraphNode) sources.getFirst();
		if (source.getRefType() != RefType.LOCAL) {
			return null;
		}
		if (!isMovable(target)) {
			return null;
		}
		
		// For a description, find also reports whether the parent is the closest one, which
		// becomes keepSource with squash off. The real drop uses findAny and builds a squash with
		// keepSource set.
		if (asCommandDescription) {
			Pair pair = ParentFinder.find(sources, target, new RefCommitsProvider(this, spec));
			GraphNode parentNode = (GraphNode) pair.first;
			if (parentNode != null) {
				boolean closestParent = Checks.notNull((Boolean) pair.second);
				return Collections.singletonList(new MoveCommitDropAction(this, source, parentNode, closestParent, false, spec, options));
			}
		} else {
			Pair pair = ParentFinder.findAny(sources, target, new RefCommitsProvider(this, spec));
			GraphNode parentNode = (GraphNode) pair.first;
			if (parentNode != null) {
				return Collections.singletonList(new MoveCommitDropAction(this, source, parentNode, true, true, spec, options));
			}
		}
		// no parent found:
		return Collections.emptyList();
	}
	
	private Collection buildRebaseActions(@NotNull List nodesToRebase, @NotNull BranchRef destBranch, @NotNull GraphNode dropTarget, @Nullable Ref targetRef, @NotNull DropContext dropSpec, @NotNull ActionContext actions) {
		if (!DropPolicy.allows(dropSpec, false)) {
			return Collections.emptyList(); // no rebase possible
		}
		
		GraphLayout repoState = findRepoState(dropSpec);
		if (repoState == null) {
			return Collections.emptyList();
		}
		
		// One dragged node without a commit id cancels all rebase actions. Unless
		// advanced-on-ancestors is set, so does one with a blocking operation or a blocking
		// status.
		for (Iterator<GraphNode> iterator=nodesToRebase.iterator(); iterator.hasNext(); ) {
			GraphNode graphNode = iterator.next();
			if (!repository.getSettings().isAdvancedOnAncestors()) {
				if (graphNode.getBlockingOp() != null) {
					return Collections.emptyList();
				}
				Status status = graphNode.getStatus();
				if (status != null && status.isBlocking()) {
					return Collections.emptyList();
				}
			}
			if (graphNode.getCommitId() == null) {
				return Collections.emptyList();
			}
		}
		
		CommitId destCommitId = dropTarget.getCommitId();
		if (destCommitId == null) {
			return Collections.emptyList();
		}
		
		// An absent or invalid ref is replaced by the ref found on the drop target node.
		if (targetRef == null || !targetRef.isValid()) {
			targetRef = GraphNode.findRef(dropTarget);
		}
		
		boolean moveOnly = targetRef != null && Objects.equals(dropSpec.getTargetRef(), targetRef);
		BranchRef destBranchRef = dropTarget.getBranchRef();
		MoveParams params = new MoveParams(destCommitId, targetRef, destBranchRef, moveOnly);
		List list = new ArrayList<>(dropPolicy.createDropActions(nodesToRebase, params, dropSpec, actions));
		
		// The bound matches RebaseDropFactory, which handles only one or two nodes. The target
		// must not itself be dragged, and its branch must be compatible with the common one.
		if (Checks.inRange(1, nodesToRebase.size(), 2)) {
			Collection commitIds = GraphNode.commitIdsOf(nodesToRebase);
			if (!commitIds.contains(destCommitId) && BranchRef.isCompatible(destBranch, destBranchRef)) {
				list.addAll(new RebaseDropFactory(nodesToRebase, dropTarget, repoState, dropSpec, actions, repository, hooks).getActions());
			}
		}
		
		return list;
	}
	
	/**
	 * Walks breadth-first from ancestorCandidate through child links and returns true on reaching
	 * snapshot. The visited set keeps a node joined by several paths from being queued twice.
	 */
	private static boolean isAncestor(@NotNull GraphNode ancestorCandidate, @NotNull GraphNode snapshot) {
		Set<GraphNode> visited = new HashSet<>();
		List<GraphNode> queue = new ArrayList<>();
		queue.add(ancestorCandidate);
		visited.add(ancestorCandidate);
		while (queue.size() > 0) {
			GraphNode graphNode = queue.removeFirst();
			if (graphNode.getDepth() > snapshot.getDepth()) {
				// Skip a node past the snapshot's depth: its children lie further down still
				continue;
			}
			if (graphNode == snapshot) {
				return true;
			} else {
				List<GraphNode> children = graphNode.getChildren();
				for (GraphNode child : children) {
					if (visited.add(child)) {
						queue.add(child);
					}
				}
			}
		}
		return false;
	}
	
	static boolean isMovable(GraphNode graphNode) {
		// A null or any other ref type gives false.
		RefType refType = graphNode.getRefType();
		if (refType == RefType.LOCAL || refType == RefType.REMOTE || refType == RefType.TAG) {
			return true;
		} else {
			return false;
		}
	}
	
}
