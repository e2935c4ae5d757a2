/*
 * Holds one repository's commit graph nodes together with the settings for ordering them, and
 * turns them into an ordered, lane-laid-out list. layout calls computeLayout, which resets the
 * nodes, prepends the working tree node, pulls valid stash groups and tagged nodes out, sorts the
 * rest, then puts tagged nodes and stashes back and renumbers everything. The result goes through
 * LaneLayouter and then setNodes. setNodes replaces laidOut, rebuilds both lookup maps, picks the
 * selected node and bumps version, so lookups always reflect the most recent setNodes call. All
 * steps rewrite shared per-node state such as indices, so they must run in the order computeLayout
 * uses.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphLayout {

	/**
	 * Receives the layout timing through ElapsedTimer.logTiming on every layout call.
	 */
	private static final AppLogger log = AppLoggers.get("norterex.log.graph");
	private static final AppLogger statisticsLog = AppLoggers.get("norterex.statistics.log.graph.layout");

	/**
	 * Debug dumps are written only when this property is set and names an existing directory; the
	 * three int settings below are passed unchanged to LayoutDebugWriter.
	 */
	private static final String debugDir = SystemProps.getString("log.graph.layout.debugDir", null);
	private static final int debugMinActiveConnectors = SystemProps.getInt("log.graph.layout.debugMinActiveConnectors", 0, Integer.MAX_VALUE, 0);
	private static final int debugMinInactiveConnectors = SystemProps.getInt("log.graph.layout.debugMinInactiveConnectors", 0, Integer.MAX_VALUE, 0);
	private static final int debugLimit = SystemProps.getInt("log.graph.layout.debugLimit", 0, Integer.MAX_VALUE, 250);
	
	/**
	 * When true, insertNodes puts all tagged nodes at the top of the list instead of directly
	 * above their first untagged child.
	 */
	private static final BooleanProp preferPrepend = new PrependTaggedNodesProperty();

	/**
	 * Rebuilt by setNodes: the laid-out nodes keyed by commit id.
	 */
	private final Map nodesByRef;
	/**
	 * Rebuilt by setNodes: virtual children that are not in the laid-out list, keyed by node id;
	 * findNode falls back to this map.
	 */
	private final Map auxNodesById;

	private final @NotNull RepositoryContext repository;
	private final GraphRoots refs;
	/**
	 * Fixed at construction: forced by the caller, or derived from isClosed.
	 */
	private final boolean complete;
	private final boolean workingTreeSet;
	private final boolean sorted;
	/**
	 * Size of the constructor's node list; it is not updated when laidOut changes size.
	 */
	private final int nodeCount;

	/**
	 * Source nodes in input order, kept by reference; computeLayout only works on a copy.
	 */
	private final List nodes;
	private final @Nullable WorkingTreeInfo workingTree;
	private final CommitMapping stashes;
	private final Set excluded;
	private final LayoutSettings layoutSettings;
	private final WorkingTreeSource workingTreeSource;
	private final WorkingTreeStyle workingTreeStyle;
	private final NodeOrdering ordering;
	private final Set auxiliaryRefs;
	private final @NotNull RefFilter refFilter;
	private final @NotNull CommitFilter commitFilter;
	private final @NotNull GraphStyle graphStyle;
	private final @Nullable PathFilter pathFilter;
	private final @NotNull NodeSorter nodeSorter;
	private final @NotNull Palette palette;
	private final @Nullable FocusInfo focus;

	/**
	 * Null until the first setNodes; both create and layout call setNodes.
	 */
	private List laidOut;
	private @Nullable GraphNode selectedNode;
	/**
	 * Counts setNodes calls, so a changed value means laidOut and the lookups were replaced.
	 */
	private int version;
	/**
	 * Reassigned by every computeLayout from the working tree source.
	 */
	private @Nullable WorkingTreeNode workingTreeNode;

	/**
	 * Builds an empty graph marked complete and sorted, then installs an empty list with a
	 * never-true selector, so isLaidOut is true, nothing is selected and version is 1.
	 */
	public static GraphLayout create(@NotNull RepositoryContext repository) {
		GraphLayout graph = new GraphLayout(
			repository,
			Collections.emptyList(),
			new GraphRoots(Collections.emptySet(), Collections.emptySet(), Collections.emptySet()),
			true,
			null,
			true,
			CommitMapping.create(),
			Collections.emptySet(),
			LayoutSettings.defaults(),
			WorkingTreeSource.DEFAULT,
			WorkingTreeStyle.DEFAULT,
			NodeOrdering.defaults(),
			Collections.emptySet(),
			RefFilter.defaults(),
			CommitFilter.create(CommitMapping.empty(), CommitFilterMode.DEFAULT, CommitLimit.of(Integer.MAX_VALUE)),
			GraphStyle.DEFAULT,
			null,
			NodeSorter.DEFAULT,
			Palette.DEFAULT,
			null
		);
		graph.setNodes(new ArrayList<>(), node -> {
			return false;
		});
		return graph;
	}

	/**
	 * Returns true at the first laid-out node that is tagged while allowDropped is set, or marked
	 * while allowMarked is set. Returns false for a null graph or when both flags are false.
	 */
	public static boolean hasAnyMarked(@Nullable GraphLayout graph, boolean allowDropped, boolean allowMarked) {
		if (graph == null) {
			return false;
		}
		for (GraphNode node : (List<GraphNode>)graph.getLaidOut()) {
			if ((allowDropped && node.getTag() != null) || (allowMarked && node.isMarked())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts from all source nodes and removes each node whose children are all non-virtual. It
	 * keeps the childless nodes and the nodes with at least one virtual child. E.g. A with
	 * children [B] and B with none gives {B}.
	 */
	public static Set collectDangling(@NotNull GraphLayout graph) {
		Set remaining = new HashSet<>(graph.nodes);
		for (GraphNode node : (List<GraphNode>)graph.nodes) {
			List children = node.getChildren();
			if (children.isEmpty()) {
				continue;
			}
			boolean hasVirtualChild = false;
			for (GraphNode child : (List<GraphNode>)children) {
				hasVirtualChild |= child.isVirtual();
			}
			if (!hasVirtualChild) {
				remaining.remove(node);
			}
		}
		return remaining;
	}

	/**
	 * Fails a check at the first node that equals one already seen.
	 */
	public static void checkUnique(List nodes) {
		Set unique = new HashSet<>();
		for (GraphNode node : (List<GraphNode>)nodes) {
			Checks.check(unique.add(node));
		}
	}

	protected GraphLayout(
		@NotNull RepositoryContext repository,
		List nodes,
		@NotNull GraphRoots refs,
		boolean markAllComplete,
		@Nullable WorkingTreeInfo workingTree,
		boolean isSorted,
		CommitMapping stashes,
		Set excluded,
		@NotNull LayoutSettings layoutSettings,
		@NotNull WorkingTreeSource workingTreeSource,
		@NotNull WorkingTreeStyle workingTreeStyle,
		@NotNull NodeOrdering ordering,
		@NotNull Set auxiliaryRefs,
		@NotNull RefFilter refFilter,
		@NotNull CommitFilter commitFilter,
		@NotNull GraphStyle graphStyle,
		@Nullable PathFilter pathFilter,
		@NotNull NodeSorter nodeSorter,
		@NotNull Palette palette,
		@Nullable FocusInfo focus
	) {
		nodesByRef = new HashMap<>();
		auxNodesById = new HashMap<>();
		this.repository = repository;
		this.refs = refs;
		// The graph counts as complete when the caller forces it or when no node has a child
		// outside the list.
		this.complete = markAllComplete || isClosed(nodes);
		workingTreeSet = workingTree != null;
		this.sorted = isSorted;
		nodeCount = nodes.size();
		this.nodes = nodes;
		this.workingTree = workingTree;
		this.stashes = stashes;
		this.excluded = excluded;
		this.layoutSettings = layoutSettings;
		this.workingTreeSource = workingTreeSource;
		this.workingTreeStyle = workingTreeStyle;
		this.ordering = ordering;
		this.auxiliaryRefs = auxiliaryRefs;
		this.refFilter = refFilter;
		this.commitFilter = commitFilter;
		this.graphStyle = graphStyle;
		this.pathFilter = pathFilter;
		this.nodeSorter = nodeSorter;
		this.palette = palette;
		this.focus = focus;
	}

	public LayoutSettings getLayoutSettings() {
		return layoutSettings;
	}

	public @Nullable WorkingTreeInfo getWorkingTree() {
		return workingTree;
	}

	public @Nullable WorkingTreeNode getWorkingTreeNode() {
		return workingTreeNode;
	}

	/**
	 * Orders the nodes, verifies the ordered set is closed, runs lane layout and installs the
	 * result through setNodes, so the laid-out list and lookups change only when every check
	 * passes.
	 */
	public void layout(LaneFactory laneFactory, @NotNull LayoutOptions layout, boolean checks, @NotNull StatsCollector stats) {
		if (checks) {
			ThreadChecks.check();
		}
		ElapsedTimer timer = new ElapsedTimer();
		List layoutNodes = computeLayout(layout);
		Set layoutSet = new HashSet<>(layoutNodes);
		for (GraphNode node : (List<GraphNode>)layoutNodes) {

			// A child outside the set is allowed only if it is virtual; the per-child loop runs
			// only when the containsAll test fails.
			if (!layoutSet.containsAll(node.getChildren())) {
				for (GraphNode child : (List<GraphNode>)node.getChildren()) {
					Checks.check(layoutSet.contains(child) || child.isVirtual());
				}
			}

			// Descendants get no exception for virtual nodes: a missing one logs the whole node
			// list and throws.
			List descendants = node.getDescendants();
			if (!layoutSet.containsAll(descendants)) {
				log.error("Nodeset does not contain all descendants for " + node + ": " + descendants);
				log.error("Nodeset: " + layoutSet.size() + " (list: " + layoutNodes.size() + ")");
				for (GraphNode l : (List<GraphNode>)layoutNodes) {
					log.error("  " + l);
				}
				throw new GraphConsistencyException(String.valueOf(descendants));
			}
		}

		// A missing directory only logs an error, and layout continues without debug output.
		Path debugPath = debugDir != null ? Path.of(debugDir) : null;
		LayoutDebugWriter debugListener;
		if (debugPath == null || !Files.isDirectory(debugPath)) {
			debugListener = null;
			if (debugPath != null) {
				log.error("Debug output directory '" + debugPath + "' does not exist.");
			}
		} else {
			// Output names start with a second-resolution timestamp followed by a dash.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String debugName = timeStamp + "-";
			debugListener = new LayoutDebugWriter(
				debugPath,
				debugName,
				"graph", 
				() -> {
					List rootInfo = new ArrayList<>();
					for (Ref ref : (List<Ref>)ListUtils.sorted(refs.getRootRefs(), RefComparator.INSTANCE)) {
						rootInfo.add("ROOT REF: " + ref.getDisplayName());
					}
					for (CommitId root : (List<CommitId>)ListUtils.sorted(refs.getRootIds(), CommitIdComparator.INSTANCE)) {
						rootInfo.add("ROOT ID : " + root.asString());
					}
					for (CommitId aux : (List<CommitId>)ListUtils.sorted(refs.getAuxIds(), CommitIdComparator.INSTANCE)) {
						rootInfo.add("AUX ID  : " + aux.asString());
					}
					return rootInfo;
				},
				debugMinActiveConnectors,
				debugMinInactiveConnectors,
				debugLimit
			);
		}

		// Lane layout runs on the ordered list; the selector then makes the last marked node the
		// selected one.
		List laidOut = LaneLayouter.layout(layoutNodes, ordering, laneFactory, new HashSet<>(), debugListener);
		setNodes(laidOut, (Predicate<GraphNode>)node -> {
			return node.isMarked();
		});
		// Every run is handed to the statistics logger; only runs over 100 ms also go to stats.
		long time = timer.elapsedMillis();
		String statistic = "graph layout of " + laidOut.size() + " nodes";
		ElapsedTimer.logTiming(time, () -> {
			return statistic;
		}, statisticsLog);
		if (time > 100L) {
			stats.logStat(time + " ms: " + statistic);
		}
	}

	/**
	 * A null id gives an empty set instead of a lookup.
	 */
	public @NotNull Set getStashesFor(@Nullable CommitId commitId) {
		return commitId != null
				? this.stashes.get(commitId)
				: Collections.emptySet();
	}

	List getNodes() {
		return nodes;
	}

	public @NotNull Set getAuxiliaryRefs() {
		return Collections.unmodifiableSet(auxiliaryRefs);
	}

	public @NotNull RefFilter getRefFilter() {
		return refFilter;
	}

	public @NotNull CommitFilter getCommitFilter() {
		return commitFilter;
	}

	public @NotNull GraphStyle getGraphStyle() {
		return graphStyle;
	}

	public @Nullable PathFilter getPathFilter() {
		return pathFilter;
	}

	public @NotNull NodeSorter getNodeSorter() {
		return nodeSorter;
	}

	public @NotNull Palette getPalette() {
		return palette;
	}

	public final @NotNull RepositoryContext getRepository() {
		return repository;
	}

	public final boolean isLaidOut() {
		return laidOut != null;
	}

	/**
	 * Returns a new list each call, so callers can change it without touching laidOut.
	 */
	public final List getLaidOut() {
		return new ArrayList<>(Checks.notNull(laidOut));
	}

	/**
	 * Collects ids from the source nodes, not from laidOut, so a prepended working tree node is
	 * not included.
	 */
	public final Set getCommitIds() {
		return ((List<GraphNode>)nodes).stream().map(n -> {
			return n.getCommitId();
		}).collect(Collectors.toSet());
	}

	public final @Nullable GraphNode findNodeById(@Nullable CommitId id) {
		return findNode(id, false);
	}

	/**
	 * Looks the id up among the laid-out nodes first; the virtual-node map is tried with the same
	 * key only when nothing was found and aux is set.
	 */
	public final @Nullable GraphNode findNode(@Nullable CommitId id, boolean aux) {
		GraphNode node = (GraphNode)nodesByRef.get(id);
		return node == null && aux ? (GraphNode)auxNodesById.get(id) : node;
	}

	public final @Nullable GraphNode getSelectedNode() {
		return selectedNode;
	}

	public final boolean isComplete() {
		return complete;
	}

	public final int getLaidOutSize() {
		// Returns 0 until setNodes has run.
		return laidOut != null ? laidOut.size() : 0;
	}

	public final int getNodeCount() {
		return nodeCount;
	}

	public final int getVersion() {
		return version;
	}

	public final boolean hasWorkingTree() {
		return workingTreeSet;
	}

	public final boolean isSorted() {
		return sorted;
	}

	/**
	 * Checks root refs only; auxiliary refs are not considered.
	 */
	public final boolean containsRef(Ref ref) {
		return refs.getRootRefs().contains(ref);
	}

	public GraphRoots getRefs() {
		return refs;
	}

	/**
	 * Gives the same ordering as layout without lane layout or setNodes, but it still rewrites
	 * node indices and workingTreeNode.
	 */
	public List layoutNodes(@NotNull LayoutOptions layout) {
		ThreadChecks.check();
		return computeLayout(layout);
	}

	private @NotNull List computeLayout(@NotNull LayoutOptions layout) {
		// Works on a copy so that nodes keeps its input order.
		List layoutNodes = new ArrayList<>(nodes);

		for (GraphNode node : (List<GraphNode>)layoutNodes) {
			// Clears layout state left by an earlier run before indices are assigned again.
			node.resetLayout();
		}

		// The working tree node, when there is one, enters the copy before the first numbering.
		workingTreeNode = workingTreeSource != null ? workingTreeSource.prependWorkingTree(layoutNodes, workingTreeStyle) : null;

		// Numbers the list and its virtual children before anything is removed.
		assignIndices(layoutNodes, true);

		// Removes the valid stash groups from the list; they come back only in reattachStashes.
		CommitMapping stashMap = buildStashes(layoutNodes);

		// Tagged nodes, the working tree node among them, are taken out and reinserted. This way
		// the sorter sees only nodes that have commit ids.
		List taggedNodes = extractTaggedNodes(layoutNodes);

		// After sorting, each remaining node's index equals its position, which insertNodes relies
		// on.
		applyLayout(layoutNodes, layout, nodeSorter, focus);

		// Tagged nodes go back using the indices that applyLayout just set.
		insertNodes(taggedNodes, layoutNodes);

		// Stash groups go back directly before their base commits.
		reattachStashes(layoutNodes, stashMap);

		// Renumbers after the insertions so indices match the final positions, then checks that
		// every child comes after its node.
		assignIndices(layoutNodes, true);
		checkOrder(layoutNodes);
		return layoutNodes;
	}

	/**
	 * Installs a laid-out list that must pass checkOrder. Every node becomes findable by commit
	 * id, the last node matching selector becomes selected, and children outside the list are
	 * recorded as aux nodes.
	 */
	private void setNodes(List laidOut, Predicate selector) {
		checkOrder(laidOut);

		this.laidOut = laidOut;
		selectedNode = null;
		nodesByRef.clear();
		auxNodesById.clear();
		// Gathers every child and then drops those that are in the list, which leaves only the
		// children outside it.
		Set inactiveNodes = new HashSet<>();

		for (GraphNode node : (List<GraphNode>)laidOut) {
			nodesByRef.put(node.getCommitId(), node);
			if (selector.test(node)) {
				selectedNode = node;
			}

			inactiveNodes.addAll(node.getChildren());
		}

		laidOut.forEach(inactiveNodes::remove);

		for (GraphNode node : (Set<GraphNode>)inactiveNodes) {
			// Only virtual nodes may sit outside the laid-out list.
			Checks.check(node.isVirtual());
			auxNodesById.put(node.getNodeId(), node);
		}

		version++;
	}

	/**
	 * True when every child of every node is in the list; an empty list counts as closed. The
	 * break only leaves the inner loop.
	 */
	private static boolean isClosed(List nodes) {
		Set set = new HashSet<>(nodes);
		boolean external = false;
		for (GraphNode node : (List<GraphNode>)nodes) {
			for (GraphNode child : (List<GraphNode>)node.getChildren()) {
				if (!set.contains(child)) {
					external = true;
					break;
				}
			}
		}
		return !external;
	}

	/**
	 * Numbers the list nodes 0 to n-1 in order, then the virtual children from n upward in the
	 * order they are first seen. A shared virtual child is numbered once. E.g. [A, B], both with
	 * virtual child V, gives A=0, B=1, V=2. With persist set, storeIndex also records each index.
	 */
	private static void assignIndices(List nodes, boolean persist) {
		int index = 0;
		List virtualNodes = new ArrayList<>();

		for (GraphNode node : (List<GraphNode>)nodes) {
			node.setIndex(index++);
			if (persist) {
				node.storeIndex();
			}

			for (GraphNode child : (List<GraphNode>)node.getChildren()) {
				if (child.isVirtual()) {
					if (!virtualNodes.contains(child)) {
						virtualNodes.add(child);
					}
				}
			}
		}

		for (GraphNode virtual : (List<GraphNode>)virtualNodes) {
			virtual.setIndex(index++);
			if (persist) {
				virtual.storeIndex();
			}
		}
	}

	/**
	 * Requires strictly rising indices along the list. It also requires every child to have a
	 * larger index than its node and to list that node among its descendants.
	 */
	private static void checkOrder(List ordered) {
		long index = Integer.MIN_VALUE;
		for (GraphNode node : (List<GraphNode>)ordered) {
			int pos = node.getIndex();
			Checks.check(pos > index);
			index = pos;

			for (GraphNode child : (List<GraphNode>)node.getChildren()) {
				Checks.check(child.getDescendants().contains(node));
				Checks.check(child.getIndex() > pos);
			}
		}
	}

	/**
	 * Orders a snapshot that carries a start node, either in natural order (AS_IS) or through
	 * LayoutOptions.order. It then replaces the list contents in place, so the caller's reference
	 * sees the new order.
	 */
	private static void applyLayout(@NotNull List layoutNodes, @NotNull LayoutOptions layout, @NotNull NodeSorter sorter, @Nullable FocusInfo focus) {
		LayoutInput snapshot = LayoutInput.create(layoutNodes, sorter, findStart(layoutNodes, focus, layout.getStartCommitId()));
		List ordered;
		if (layout.getParentOrder() == ParentOrder.AS_IS) {
			ordered = NaturalOrder.order(snapshot);
		} else {
			ordered = LayoutOptions.order(snapshot, layout);
		}

		// The node count must not change; the full set comparison runs only when debug mode is
		// enabled.
		Checks.check(layoutNodes.size() == ordered.size());
		Checks.check(!DebugMode.isEnabled() || new HashSet<>(layoutNodes).equals(new HashSet<>(ordered)));

		layoutNodes.clear();
		layoutNodes.addAll(ordered);

		for (int i = 0; i < layoutNodes.size(); i++) {
			GraphNode node = (GraphNode)layoutNodes.get(i);
			node.setIndex(i);
		}

		assignIndices(layoutNodes, true);
	}

	/**
	 * An explicit start id wins, and if no node has that id the result is null with no fallback.
	 * Otherwise the focus commit's node is used, falling back to the first marked node. With no
	 * focus, the first marked node is used.
	 */
	private static @Nullable GraphNode findStart(@NotNull List ordered, @Nullable FocusInfo focus, @Nullable CommitId startId) {
		if (startId != null) {
			return ((List<GraphNode>)ordered).stream()
					.filter(n -> Objects.equals(n.getCommitId(), startId))
					.findFirst()
					.orElse(null);
		}

		if (focus == null) {
			return findFirstMarked(ordered);
		}

		CommitId commitId = focus.getCommitId();

		return ((List<GraphNode>)ordered).stream()
			.filter(n -> {
				return Objects.equals(n.getCommitId(), commitId);
			})
			.findFirst()
			.orElseGet(() -> {
				return findFirstMarked(ordered);
			});
	}

	private static @Nullable GraphNode findFirstMarked(@NotNull List ordered) {
		return ((List<GraphNode>)ordered).stream()
				.filter(GraphNode::isMarked)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Groups nodes by stash group id, keeping in a group only the nodes with the same base commit
	 * as its first member; later members with another base stay in the list ungrouped. Each group
	 * is matched against its base node, looked up among list nodes and their virtual children.
	 * Valid groups are removed and returned keyed by base commit, and invalid ones stay in the
	 * list.
	 */
	private static CommitMapping buildStashes(List nodes) {
		Map stashes = new HashMap<>();
		Map baseIds = new HashMap<>();
		Map known = new HashMap<>();

		for (GraphNode node : (List<GraphNode>)nodes) {
			known.put(node.getCommitId(), node);

			for (GraphNode child : (List<GraphNode>)node.getChildren()) {
				if (child.isVirtual()) {
					known.put(child.getCommitId(), child);
				}
			}

			CommitId stashGroupId = node.getStashGroupId();
			if (stashGroupId == null) {
				continue;
			}

			CommitId existing = (CommitId)baseIds.get(stashGroupId);
			// existing is null for the first member of a group.
			if (existing == null || Objects.equals(existing, node.getBaseCommitId())) {
				((List)stashes.computeIfAbsent(stashGroupId, id -> {
					return new ArrayList<>();
				})).add(node);
				baseIds.put(stashGroupId, node.getBaseCommitId());
			}
		}

		CommitMapping result = CommitMapping.create();
		Set toRemove = new HashSet<>();

		for (CommitId stashGroupId : (Set<CommitId>)stashes.keySet()) {
			List group = (List)stashes.get(stashGroupId);

			// If the base commit is not in known, the lookup yields null and the match is tried
			// against null.
			if (matchStashPattern(group, (GraphNode)known.get(baseIds.get(stashGroupId))) == null) {
				log.debug("Invalid stash nodes combination: " + group);
			} else {
				result.put(Checks.notNull(((GraphNode)group.getFirst()).getBaseCommitId()), group);
				toRemove.addAll(group);
			}
		}

		// Rebuilds the list in place so the caller's reference sees the removals.
		List remaining = new ArrayList<>(nodes);
		nodes.clear();

		for (GraphNode node : (List<GraphNode>)remaining) {
			if (!toRemove.contains(node)) {
				nodes.add(node);
			}
		}

		return result;
	}

	/**
	 * A tagged node may have only tagged descendants without commit ids, and an untagged node must
	 * have a commit id. Tagged nodes are removed in place and returned in list order. With none,
	 * the list is left untouched.
	 */
	private static List extractTaggedNodes(List nodes) {
		List tagged = new ArrayList<>();
		for (GraphNode node : (List<GraphNode>)nodes) {
			if (node.getTag() != null) {
				for (GraphNode child : (List<GraphNode>)node.getDescendants()) {
					Checks.check(child.getTag() != null);
					Checks.check(child.getCommitId() == null);
				}

				tagged.add(node);
			} else {
				Checks.check(node.getCommitId() != null);
			}
		}

		if (tagged.isEmpty()) {
			return Collections.emptyList();
		}

		List remaining = new ArrayList<>(nodes);
		nodes.clear();
		for (GraphNode node : (List<GraphNode>)remaining) {
			if (!tagged.contains(node)) {
				nodes.add(node);
			}
		}

		return tagged;
	}

	/**
	 * Without prepend, the whole tagged block goes in at the smallest index among the tagged
	 * nodes' untagged children. After applyLayout that index equals the child's position, so the
	 * block lands right above it. E.g. a working tree node whose child has index 4 goes in at
	 * position 4. With no untagged child, the block goes to the top.
	 */
	private static void insertNodes(@NotNull List taggedNodes, @NotNull List layoutNodes) {
		if (taggedNodes.isEmpty()) {
			return;
		}

		if (preferPrepend.getBoolean()) {
			layoutNodes.addAll(0, taggedNodes);
		} else {
			int insertPos = Integer.MAX_VALUE;
			for (GraphNode node : (List<GraphNode>)taggedNodes) {

				for (GraphNode child : (List<GraphNode>)node.getChildren()) {
					if (!taggedNodes.contains(child)) {
						insertPos = Math.min(insertPos, child.getIndex());
					}
				}
			}

			if (insertPos == Integer.MAX_VALUE) {
				insertPos = 0;
			}

			layoutNodes.addAll(insertPos, taggedNodes);
		}
	}

	/**
	 * Each valid stash group goes back directly before the node of its base commit. Nodes without
	 * a commit id are kept where they are. A group whose base is only a virtual child goes to the
	 * end, above the virtual nodes.
	 */
	private static void reattachStashes(List layoutNodes, CommitMapping stashMap) {
		List remaining = new ArrayList<>(layoutNodes);
		Set unplaced = new HashSet<>(stashMap.keys());
		layoutNodes.clear();

		for (GraphNode node : (List<GraphNode>)remaining) {
			CommitId commitId = node.getCommitId();
			// A node without a commit id carries no stash groups and keeps its relative place.
			if (commitId == null) {
				layoutNodes.add(node);
			} else {
				// Marks this base as placed even when no group belongs to it.
				unplaced.remove(commitId);
				Set stashGroups = stashMap.get(commitId);
				if (stashGroups.size() > 0) {
					// Several groups on one base are placed in descending sort key of their first
					// node.
					List sorted = ListUtils.sorted(stashGroups, (Comparator<List>)(a, b) -> {
						return -Comparisons.compare(((GraphNode)a.getFirst()).getSortKey(), ((GraphNode)b.get(0)).getSortKey());
					});

					for (List group : (List<List>)sorted) {
						layoutNodes.addAll(mergeStash(group));
					}
				}

				layoutNodes.add(node);
			}
		}

		// Groups whose base commit never appeared in the list are appended here, in set iteration
		// order.
		for (CommitId base : (Set<CommitId>)unplaced) {
			for (List group : (Set<List>)stashMap.get(base)) {
				layoutNodes.addAll(mergeStash(group));
			}
		}
	}

	// Orders a stash group as: node with two or more children, node with one child, childless node,
	// but only if the first node links to the others; otherwise the group is returned unchanged.
	private static Collection mergeStash(List group) {
		GraphNode index = null;
		GraphNode main = null;
		GraphNode extra = null;

		for (GraphNode node : (List<GraphNode>)group) {
			List children = node.getChildren();
			int childCount = children.size();
			// A second node with the same child-count class means an unknown shape, and the group
			// is returned as is.
			if (childCount >= 2) {
				if (index != null) {
					return group;
				}

				index = node;
			} else if (childCount == 1) {
				if (main != null) {
					return group;
				}

				main = node;
			} else {
				if (extra != null) {
					return group;
				}

				extra = node;
			}
		}

		if (index != null && main != null && index.getChildren().contains(main)) {
			if (extra != null && !index.getChildren().contains(extra)) {
				return group;
			}

			List merged = new ArrayList<>();
			merged.add(index);
			merged.add(main);
			if (extra != null) {
				merged.add(extra);
			}

			return merged;
		} else {
			return group;
		}
	}

	// Tries every ordering of the one to three stash nodes against the expected stash shape.
	private static @Nullable List matchStashPattern(List nodes, GraphNode zeroParentNode) {
		int count = nodes.size();
		// A single node must have no descendants and the base as its only child.
		if (count == 1) {
			return isSimpleEdge((GraphNode)nodes.getFirst(), zeroParentNode) ? nodes : null;
		} else {
			GraphNode[][] candidatePatterns;
			// Two nodes: both orders are tried.
			if (count == 2) {
				candidatePatterns = new GraphNode[][]{{(GraphNode)nodes.getFirst(), (GraphNode)nodes.get(1)}, {(GraphNode)nodes.get(1), (GraphNode)nodes.getFirst()}};
				for (GraphNode[] candidate : candidatePatterns) {
					if (isChainOfTwo(candidate[0], candidate[1], zeroParentNode)) {
						return Arrays.asList(candidate);
					}
				}
			}

			// Three nodes: all six orders are tried and the first match wins. Any other count
			// gives null.
			if (count == 3) {
				candidatePatterns = new GraphNode[][]{
					{(GraphNode)nodes.getFirst(), (GraphNode)nodes.get(1), (GraphNode)nodes.get(2)},
					{(GraphNode)nodes.getFirst(), (GraphNode)nodes.get(2), (GraphNode)nodes.get(1)},
					{(GraphNode)nodes.get(1), (GraphNode)nodes.getFirst(), (GraphNode)nodes.get(2)},
					{(GraphNode)nodes.get(1), (GraphNode)nodes.get(2), (GraphNode)nodes.getFirst()},
					{(GraphNode)nodes.get(2), (GraphNode)nodes.getFirst(), (GraphNode)nodes.get(1)},
					{(GraphNode)nodes.get(2), (GraphNode)nodes.get(1), (GraphNode)nodes.getFirst()}
				};
				for (GraphNode[] candidate : candidatePatterns) {
					if (isChainOfThree(candidate[0], candidate[1], candidate[2], zeroParentNode)) {
						return Arrays.asList(candidate);
					}
				}
			}

			return null;
		}
	}

	/**
	 * The children are compared with equals, so the length and order must match exactly.
	 */
	private static boolean isSimpleEdge(GraphNode nonZeroParentNode, GraphNode zeroParentNode) {
		return nonZeroParentNode.getDescendants().isEmpty() && nonZeroParentNode.getChildren().equals(Collections.singletonList(zeroParentNode));
	}

	/**
	 * start has no descendants and its children are exactly [end, mid] in that order; mid's only
	 * descendant is start and its only child is end.
	 */
	private static boolean isChainOfTwo(GraphNode start, GraphNode mid, GraphNode end) {
		return start.getDescendants().isEmpty() && start.getChildren().equals(Arrays.asList(end, mid))
				&& mid.getDescendants().equals(Collections.singletonList(start)) && mid.getChildren().equals(Collections.singletonList(end));
	}

	/**
	 * Like isChainOfTwo, plus a node mid2 that hangs off start only: start's children must be
	 * exactly [end, mid1, mid2], and mid2 has no children.
	 */
	private static boolean isChainOfThree(GraphNode start, GraphNode mid1, GraphNode mid2, GraphNode end) {
		return start.getDescendants().isEmpty() && start.getChildren().equals(Arrays.asList(end, mid1, mid2))
				&& mid1.getDescendants().equals(Collections.singletonList(start)) && mid1.getChildren().equals(Collections.singletonList(end))
				&& mid2.getDescendants().equals(Collections.singletonList(start)) && mid2.getChildren().isEmpty();
	}
}
