/*
 * Two kinds of test share the file. The first builds a real repository with a branch, a merge, a
 * tag, a later commit and a stash with untracked files, reads it through LogView, and checks row
 * order, lanes, refs and selection. The rest build GraphNode sets by hand, with ids made from
 * small integers and chosen timestamps, and run GraphLayout.layout to check ordering rules and
 * consistency checks. The helpers node, stash, graph and layout hide the long GraphLayout
 * constructor behind defaults, so each test states only its nodes and an optional working tree.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogGraphTest {
	private static Display display;

	@BeforeAll
	static void createDisplay() {
		// Each test class creates its own Display and disposes it after its last test.
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@Test
	void logViewShowsRepositoryGraph(@TempDir Path dir) throws Exception {
		RevCommit merge;
		// The Git handle is closed before the view opens the same directory.
		try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
			commit(git, dir, "a.txt", "initial");
			commit(git, dir, "a.txt", "second");
			git.checkout().setCreateBranch(true).setName("feature").call();
			commit(git, dir, "f.txt", "feature 1");
			commit(git, dir, "f.txt", "feature 2");
			git.checkout().setName("main").call();
			commit(git, dir, "a.txt", "third");
			git.merge().include(git.getRepository().resolve("feature")).setMessage("merge").call();
			// Taken right after the merge, before the tag and the later commit, so it can be
			// compared with row 5.
			merge = git.getRepository().parseCommit(git.getRepository().resolve("HEAD"));
			git.tag().setName("v1").call();
			commit(git, dir, "a.txt", "after");
			Files.writeString(dir.resolve("a.txt"), "wip");
			Files.writeString(dir.resolve("new.txt"), "untracked");
			// With untracked files included, the stash gives three rows: the stash commit, its
			// index commit and its untracked-files commit.
			git.stashCreate().setIncludeUntracked(true).call();
		}

		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			shell.setSize(600, 400);
			LogView view = new LogView(shell, dir);
			List<List<GraphNode>> selections = new ArrayList<>();
			view.addSelectionListener(selections::add);
			shell.open();
			view.setRepository(dir.toFile());
			// Polls every 10 ms for up to 20 seconds until the background read yields a layout.
			long end = System.currentTimeMillis() + 20000;
			while (view.getGraphLayout() == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}

			List<GraphNode> rows = view.getGraphLayout().getLaidOut();
			// Everything from the first colon on is dropped, so labels compare without their
			// varying tails.
			List<String> labels = rows.stream().map(GraphNode::getLabel).map(l -> l.replaceAll(":.*", "")).toList();
			assertEquals(List.of("Working Tree", "stash@{0}", "index on main", "untracked files on main", "after", "merge", "feature 2", "feature 1", "third", "second", "initial"), labels);
			// Main's line stays in lane 0, the three stash commits take lanes 1 to 3, and the
			// feature commits take lane 1.
			assertEquals(List.of(0, 1, 2, 3, 0, 0, 1, 1, 0, 0, 0), rows.stream().map(GraphNode::getLane).toList());
			// The stash group sits directly above the commit it was made on.
			assertEquals(rows.get(4).getCommitId(), rows.get(1).getBaseCommitId());
			assertTrue(rows.get(4).getRefs().stream().anyMatch(r -> r.getFullName().equals("refs/heads/main")));
			assertTrue(rows.get(5).getRefs().stream().anyMatch(r -> r.getFullName().equals("refs/tags/v1")));
			assertEquals(RefType.LOCAL, rows.get(6).getRefType());

			// The working tree row is selected first; selecting a row selects its commit.
			assertInstanceOf(WorkingTreeNode.class, view.getSelectedNodes().getFirst());
			// setSelection raises no event, so the Selection event is sent by hand to reach the
			// view's listener.
			view.getControl().setSelection(5);
			view.getControl().notifyListeners(SWT.Selection, new Event());
			assertEquals(CommitId.of(merge), view.getSelectedNodes().getFirst().getCommitId());
			assertEquals(CommitId.of(merge), selections.getLast().getFirst().getCommitId());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void brokenNodeSetsFailTheChecks() {
		GraphNode p = node(1, 10);
		GraphNode b = node(2, 20, p);
		GraphNode a = node(3, 30);
		// b is added to a's children although b's parent list holds only p, which the layout
		// rejects.
		a.getChildren().add(b);
		assertThrows(IllegalStateException.class, () -> layout(List.of(a, b, p)));

		GraphNode outside = node(4, 40);
		GraphNode c = node(5, 10);
		// The descendant is not among the nodes passed to layout.
		c.getDescendants().add(outside);
		assertThrows(GraphConsistencyException.class, () -> layout(List.of(c)));
	}

	@Test
	void stashGroupsGoAboveTheirBaseAndInvalidOnesStay() {
		GraphNode p = node(1, 10);
		GraphNode base = node(2, 20, p);
		GraphNode main = node(3, 30, base);
		// Nodes sharing a stash id form one group, ordered here by time: w4 at 25, w1 at 23, w2 at
		// 22, w3 at 21.
		GraphNode w1 = stash(node(11, 23, base), 11, base);
		GraphNode w2 = node(12, 22, base);
		GraphNode i2 = stash(node(13, 22, base), 12, base);
		GraphNode.link(w2, i2);
		stash(w2, 12, base);
		// u3 has no parents at all, yet it still follows its group.
		GraphNode u3 = stash(node(16, 21), 14, base);
		GraphNode i3 = stash(node(15, 21, base), 14, base);
		GraphNode w3 = stash(node(14, 21, base, i3, u3), 14, base);
		// i4's parent is p, not base, and it still stays directly under w4.
		GraphNode i4 = stash(node(18, 25, p), 17, base);
		GraphNode w4 = stash(node(17, 25, base, i4), 17, base);
		// a stash whose base was not read (a virtual node) stays, at the end
		GraphNode virtual = new GraphNode(CommitId.of(id(9)), 0, "virtual", List.of(), true, null);
		GraphNode w5 = stash(node(19, 5, virtual), 19, virtual);

		List<GraphNode> laidOut = layout(List.of(u3, i3, w3, i2, w2, w1, main, base, p, i4, w4, w5)).getLaidOut();

		// main (time 30) stays above the groups; base and p follow them; w5, whose base is
		// virtual, goes last.
		assertEquals(List.of(main, w4, i4, w1, w2, i2, w3, i3, u3, base, p, w5), laidOut);
	}

	@Test
	void taggedNodesGoAboveTheirEarliestChildOrOnTop() {
		GraphNode p = node(1, 10);
		GraphNode b = node(2, 20, p);
		GraphNode m = node(3, 30, b);
		// A node with no id and tag "new"; its time, 40, is the highest, yet it is placed directly
		// above its child-side neighbour b, not first.
		GraphNode tagged = new GraphNode(null, 40, "pending", List.of(), false, "new");
		GraphNode.link(tagged, b);
		GraphLayout graph = layout(List.of(m, b, p, tagged));
		assertEquals(List.of(m, tagged, b, p), graph.getLaidOut());
		// The tagged node satisfies the first flag; the second flag looks at marked nodes, and a
		// null layout gives false.
		assertTrue(GraphLayout.hasAnyMarked(graph, true, false));
		assertFalse(GraphLayout.hasAnyMarked(graph, false, true));
		assertFalse(GraphLayout.hasAnyMarked(null, true, true));
		b.setMarked(true);
		assertTrue(GraphLayout.hasAnyMarked(graph, false, true));

		// With this property the tagged node is placed first instead.
		System.setProperty("log.graph.layout.prependTaggedNodes", "true");
		try {
			assertEquals(List.of(tagged, m, b, p), layout(List.of(m, b, p, tagged)).getLaidOut());
		} finally {
			System.clearProperty("log.graph.layout.prependTaggedNodes");
		}

		// With a working tree the nodes are sorted all the same, and its row goes above HEAD.
		GraphNode p2 = node(1, 10);
		GraphNode b2 = node(2, 20, p2);
		GraphNode m2 = node(3, 30, p2);
		// The working tree is on b2; m2 hangs off p2, so the working-tree row is put directly
		// above b2 and below m2.
		GraphLayout withWorkingTree = graph(List.of(p2, b2, m2), new WorkingTreeInfo(b2.getCommitId(), 1, null));
		withWorkingTree.layout(new LaneFactory(8), LayoutSettings.defaults().toOptions(), false, new StatsCollector());
		assertEquals(List.of(m2, withWorkingTree.getWorkingTreeNode(), b2, p2), withWorkingTree.getLaidOut());
	}

	@Test
	void danglingNodesAreChildlessOrHaveAVirtualChild() {
		GraphNode virtual = new GraphNode(CommitId.of(id(9)), 0, "virtual", List.of(), true, null);
		GraphNode p = node(1, 10);
		GraphNode b = node(2, 20, virtual);
		GraphNode m = node(3, 30, b);
		// b's only parent is virtual and p has none, while m's parent b is in the set, so only b
		// and p are returned.
		assertEquals(Set.of(b, p), GraphLayout.collectDangling(graph(List.of(m, b, p))));
	}

	private static void commit(Git git, Path dir, String file, String message) throws Exception {
		Files.writeString(dir.resolve(file), message);
		git.add().addFilepattern(file).call();
		git.commit().setMessage(message).call();
	}

	private static String id(int n) {
		// Zero-padded to 40 hex digits, so 9 gives thirty-nine zeros followed by 9.
		return String.format("%040x", n);
	}

	private static GraphNode node(int n, long time, GraphNode... parents) {
		List<CommitId> parentIds = new ArrayList<>();
		for (GraphNode parent : parents) {
			parentIds.add(parent.getCommitId());
		}
		// The time orders the rows; the label is "n" followed by the number.
		GraphNode node = new GraphNode(CommitId.of(id(n)), time, "n" + n, parentIds, false, null);
		for (GraphNode parent : parents) {
			GraphNode.link(node, parent);
		}
		return node;
	}

	private static GraphNode stash(GraphNode node, int stashId, GraphNode base) {
		// Records the stash id and base commit; nodes given the same stash id are laid out as one
		// group.
		node.setStash(CommitId.of(id(stashId)), base.getCommitId());
		return node;
	}

	private static GraphLayout graph(List<GraphNode> nodes) {
		return graph(nodes, null);
	}

	private static GraphLayout graph(List<GraphNode> nodes, WorkingTreeInfo workingTree) {
		// Empty roots, no filters and default settings, so only the given nodes and working tree
		// affect the layout.
		return new GraphLayout(null, new ArrayList<>(nodes), new GraphRoots(Set.of(), Set.of(), Set.of()), false, workingTree, false,
			CommitMapping.create(), Set.of(), LayoutSettings.defaults(), new WorkingTreeSource(workingTree), WorkingTreeStyle.DEFAULT,
			NodeOrdering.defaults(), Set.of(), new RefFilter(false), CommitFilter.create(CommitMapping.empty(), CommitFilterMode.DEFAULT, CommitLimit.of(100)),
			GraphStyle.DEFAULT, null, NodeSorter.DEFAULT, Palette.DEFAULT, null);
	}

	private static GraphLayout layout(List<GraphNode> nodes) {
		GraphLayout graph = graph(nodes);
		graph.layout(new LaneFactory(8), LayoutSettings.defaults().toOptions(), false, new StatsCollector());
		return graph;
	}
}
