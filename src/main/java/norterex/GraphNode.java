package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of the log graph. Its children are the nodes of the commit's parents (further down in
 * the log); its descendants are the nodes that have this one as a child. A virtual node stands for
 * a parent that was not read; a tagged node has no commit id.
 */
public class GraphNode implements GraphItem {
	private final @Nullable CommitId commitId;
	private final long sortKey;
	private final @NotNull String label;
	private final @NotNull List<CommitId> parentIds;
	private final List<GraphNode> children = new ArrayList<>();
	private final List<GraphNode> descendants = new ArrayList<>();
	private final List<Ref> refs = new ArrayList<>();
	private final List<GraphLink> links = new ArrayList<>();
	private final LayoutBounds graph = new LayoutBounds();
	private final boolean virtual;
	private final @Nullable String tag;
	private @Nullable String author;
	private @Nullable String signature;
	private @Nullable String rebaseInfo;
	private @Nullable CommitId stashGroupId;
	private @Nullable CommitId baseCommitId;
	private @Nullable RefType refType;
	private boolean marked;
	private boolean highlighted;
	private int index = -1;
	private int storedIndex = -1;
	private int lane;
	private int laneColor;
	private List<LaneLayouter.Line> lines = List.of();

	GraphNode(@Nullable CommitId commitId, long sortKey, @NotNull String label, @NotNull List<CommitId> parentIds, boolean virtual, @Nullable String tag) {
		this.commitId = commitId;
		this.sortKey = sortKey;
		this.label = label;
		this.parentIds = parentIds;
		this.virtual = virtual;
		this.tag = tag;
	}

	/**
	 * Links a node to the node of one of its parents, in parent order.
	 */
	static void link(@NotNull GraphNode node, @NotNull GraphNode parent) {
		node.children.add(parent);
		parent.descendants.add(node);
	}

	public @Nullable CommitId getCommitId() {
		return commitId;
	}

	public @Nullable CommitId getCommit() {
		return commitId;
	}

	public @Nullable CommitId getNodeId() {
		return commitId;
	}

	public @NotNull List<CommitId> getParentIds() {
		return parentIds;
	}

	public @NotNull List<GraphNode> getChildren() {
		return children;
	}

	public @NotNull List<GraphNode> getDescendants() {
		return descendants;
	}

	public @NotNull List<Ref> getRefs() {
		return refs;
	}

	public @NotNull String getLabel() {
		return label;
	}

	public long getSortKey() {
		return sortKey;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public @Nullable String getTag() {
		return tag;
	}

	public boolean isRoot() {
		return commitId != null && parentIds.isEmpty();
	}

	public boolean isMarked() {
		return marked;
	}

	void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public @Nullable String getAuthor() {
		return author;
	}

	/**
	 * The kind of the commit's signature ("gpg", "ssh", "x509"), or null if it is not signed.
	 */
	public @Nullable String getSignature() {
		return signature;
	}

	/**
	 * Set on the HEAD node while the repository is in a rebase.
	 */
	public @Nullable String getRebaseInfo() {
		return rebaseInfo;
	}

	void setDetails(@Nullable String author, @Nullable String signature, @Nullable String rebaseInfo) {
		this.author = author;
		this.signature = signature;
		this.rebaseInfo = rebaseInfo;
	}

	public @Nullable CommitId getStashGroupId() {
		return stashGroupId;
	}

	public @Nullable CommitId getBaseCommitId() {
		return baseCommitId;
	}

	void setStash(@NotNull CommitId stashGroupId, @NotNull CommitId baseCommitId) {
		this.stashGroupId = stashGroupId;
		this.baseCommitId = baseCommitId;
	}

	/**
	 * Stash nodes take no drops.
	 */
	public @Nullable String getBlockingOp() {
		return stashGroupId != null ? "stash" : null;
	}

	public @Nullable Status getStatus() {
		return null;
	}

	/**
	 * The log of one repository is one line: every node is on BranchRef.DEFAULT.
	 */
	public @NotNull BranchRef getBranchRef() {
		return BranchRef.DEFAULT;
	}

	/**
	 * Where the commit is published (see RefType.classify); null for stash and working tree rows.
	 */
	public @Nullable RefType getRefType() {
		return refType;
	}

	void setRefType(@Nullable RefType refType) {
		this.refType = refType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void storeIndex() {
		storedIndex = index;
	}

	/**
	 * The row of the node in the last layout.
	 */
	public int getDepth() {
		return storedIndex;
	}

	void resetLayout() {
		index = -1;
		lines = List.of();
		graph.clear();
		descendants.removeIf(d -> d instanceof WorkingTreeNode);
	}

	@Override
	public @NotNull LayoutBounds getGraph() {
		return graph;
	}

	@Override
	public int getLane() {
		return lane;
	}

	@Override
	public int getLaneColor() {
		return laneColor;
	}

	@Override
	public @NotNull List<LaneLayouter.Line> getLines() {
		return lines;
	}

	void setLanes(int lane, int laneColor, @NotNull List<LaneLayouter.Line> lines) {
		this.lane = lane;
		this.laneColor = laneColor;
		this.lines = lines;
	}

	public static @NotNull List<GraphLink> getLinks(@NotNull GraphNode node) {
		return node.links;
	}

	/**
	 * The node's first local branch, else its first remote branch, else its first tag.
	 */
	public static @Nullable Ref findRef(@NotNull GraphNode node) {
		for (RefType type : new RefType[]{RefType.LOCAL, RefType.REMOTE, RefType.TAG}) {
			for (Ref ref : node.refs) {
				if (ref.getType() == type) {
					return ref;
				}
			}
		}
		return null;
	}

	public static @NotNull Collection<CommitId> commitIdsOf(@NotNull List<GraphNode> nodes) {
		Collection<CommitId> ids = new LinkedHashSet<>();
		for (GraphNode node : nodes) {
			if (node.commitId != null) {
				ids.add(node.commitId);
			}
		}
		return ids;
	}

	/**
	 * The name of the node's ref, else its short commit id, else its label.
	 */
	public static @NotNull String nameOf(@NotNull GraphNode node) {
		Ref ref = findRef(node);
		if (ref != null) {
			return ref.getName();
		}
		return node.commitId != null ? node.commitId.asString().substring(0, Constants.OBJECT_ID_ABBREV_STRING_LENGTH) : node.label;
	}

	@Override
	public String toString() {
		return (commitId != null ? commitId.asString().substring(0, Constants.OBJECT_ID_ABBREV_STRING_LENGTH) : String.valueOf(tag)) + " " + label;
	}
}
