/*
 * Each test builds a fresh repository, shows its log in a LogView inside a shell, and performs
 * drops by passing dragged items and a target row to a NodeListAdapter wired to a LogDropHandler.
 * The anonymous DropPolicy records every offered description and every confirmation title. It runs
 * only the action whose description equals the field choice, then waits for the log to be read
 * again. Assertions check the branches through JGit first-parent walks as well as the view. Two
 * system properties steer confirmation and ref dragging, and tearDown clears both after every
 * test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log drag and drop on a real repository: main = base, one, two, three (checked out) and
 * 'other' = base, o1. Drops go through NodeListAdapter and LogDropHandler as
 * LogDragAndDrop joins them; the menu of offered actions picks the wanted one.
 */
class LogDragDropTest {
	/**
	 * When set to "false", a plain move runs without confirm being called; the squash test shows a
	 * squash is confirmed anyway.
	 */
	private static final String CONFIRM_PROP = "log.graph.dragAndDrop.moveCommitNeedsConfirmation";
	/**
	 * When set to "false", dragging a ref the policy refuses drags nothing at all rather than its
	 * commit.
	 */
	private static final String REF_DRAGS_COMMIT_PROP = "log.graph.dragAndDrop.draggingARefShouldAlsoDragCommit";
	/**
	 * Shared by all tests in the class and disposed once after the last one.
	 */
	private static Display display;

	@TempDir
	Path dir;
	private Git git;
	private Shell shell;
	private LogView view;
	private LogDropHandler handler;
	/**
	 * Descriptions of every action offered during the latest drop; drop clears it first.
	 */
	private final List<String> offered = new ArrayList<>();
	/**
	 * Titles passed to confirm; never cleared within a test, so it accumulates across several
	 * drops in one test.
	 */
	private final List<String> confirmed = new ArrayList<>();
	/**
	 * Description of the action to run from the offered menu; null, or a description not offered,
	 * runs nothing and only records the offers.
	 */
	private String choice;

	@BeforeAll
	static void createDisplay() {
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void setUp() throws Exception {
		// Naming the initial branch makes "main" hold whatever the local git default is.
		git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call();
		commit("base");
		// Created right after the first commit, so 'other' starts at base.
		git.checkout().setCreateBranch(true).setName("other").call();
		commit("o1");
		// Back on main so the following commits, and HEAD, belong to main.
		git.checkout().setName("main").call();
		commit("one");
		commit("two");
		commit("three");

		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(900, 500);
		view = new LogView(shell, dir);
		view.setRepository(dir.toFile());
		// Passing null waits for the first layout to appear at all.
		awaitLog(null);
		// view::refresh is what the policy calls to make the log be read again after an action.
		DropPolicy policy = new DropPolicy(view.getControl(), view::refresh) {
			@Override
			protected void offer(List<ActionItem> actions) {
				for (ActionItem action : actions) {
					offered.add(action.getDescription());
				}
				// Matches on the exact description text and picks the first match; with no match
				// nothing runs and no wait happens.
				ActionItem chosen = actions.stream().filter(a -> a.getDescription().equals(choice)).findFirst().orElse(null);
				if (chosen != null) {
					// Captured before running so awaitLog can tell the new layout from this one by
					// identity.
					GraphLayout before = view.getGraphLayout();
					run(chosen);
					awaitLog(before);
				}
			}

			@Override
			protected boolean confirm(ActionItem action) {
				confirmed.add(action.getTitle());
				// Approves every confirmation, so a confirmed action always goes on to run.
				return true;
			}
		};
		// No window: a failed operation is logged rather than shown in a dialog that would block.
		handler = new LogDropHandler(view, view.getGitRepository(), Repository.forPath(dir), policy,
				ActionContext.forWindow(null, view.getControl()));
	}

	@AfterEach
	void tearDown() {
		// Cleared here, after every test, so a property set by one test cannot change the next.
		System.clearProperty(CONFIRM_PROP);
		System.clearProperty(REF_DRAGS_COMMIT_PROP);
		shell.dispose();
		git.close();
	}

	@Test
	void moveCommitBelowRewritesTheBranch() throws Exception {
		// A pure reorder leaves the final content unchanged, so the tip's tree must equal this one
		// afterwards.
		ObjectId treeBefore = tip("main").getTree();

		drop(commitDrag("three"), "one", "Move Commit");

		assertTrue(offered.contains("Move Commit"), offered.toString());
		assertTrue(offered.contains("Move and Squash"), offered.toString());
		assertEquals(List.of("Move Commit"), confirmed);
		// Dropping three onto one's row places it directly above one, giving first-parent history
		// two, three, one, base, newest first.
		assertEquals(List.of("two", "three", "one", "base"), history("main"));
		assertEquals(treeBefore, tip("main").getTree());
		// Only a layout read after the action has "two" selected, which shows the view was
		// refreshed.
		assertEquals("two", view.getGraphLayout().getSelectedNode().getLabel(), "the log was read again");
	}

	@Test
	void moveCommitOfABranchNotCheckedOutRewritesThatBranch() throws Exception {
		// These commits are made after the view read the log, so the refresh below is needed
		// before their rows exist.
		git.checkout().setName("other").call();
		commit("o2");
		commit("o3");
		git.checkout().setName("main").call();
		GraphLayout before = view.getGraphLayout();
		view.refresh();
		awaitLog(before);

		drop(commitDrag("o2"), "o3", "Move Commit");

		assertEquals(List.of("o2", "o3", "o1", "base"), history("other"));
		assertEquals(List.of("three", "two", "one", "base"), history("main"));
		assertEquals("refs/heads/main", git.getRepository().getFullBranch());
		// o2.txt is only written on 'other', so its absence shows the checked-out files were not
		// switched.
		assertFalse(Files.exists(dir.resolve("o2.txt")), "the working tree stays on main");
	}

	@Test
	void squashIsOfferedForTheParentAndAlwaysConfirmed() throws Exception {
		// Turns off move confirmation so the test can show a squash is still confirmed.
		System.setProperty(CONFIRM_PROP, "false");

		// "two" is the dragged commit's parent, the only target this test offers squash for.
		drop(commitDrag("three"), "two", "Squash");

		assertEquals(List.of("Squash"), offered, "no move onto the commit's own parent");
		assertEquals(List.of("Squash"), confirmed);
		assertEquals(List.of("two", "one", "base"), history("main"));
		// The squashed message is the parent's message, a blank line, then the child's.
		assertEquals("two\n\nthree", tip("main").getFullMessage().trim());

		// A plain move follows the property and runs unasked.
		drop(commitDrag("two"), "base", "Move Commit");
		assertEquals(List.of("Squash"), confirmed);
		assertEquals(List.of("one", "two", "base"), history("main"), offered.toString());
	}

	@Test
	void rebaseOfTheCheckedOutBranch() throws Exception {
		List twoCommits = new ArrayList<>(commitDrag("three"));
		twoCommits.addAll(commitDrag("one"));

		// A single dragged commit that finds no place on the target's line offers no rebase.
		drop(commitDrag("three"), "o1", null);
		assertEquals(List.of(), offered);
		// No rebase onto a commit above HEAD.
		git.checkout().setCreateBranch(true).setName("ahead").call();
		commit("a1");
		git.checkout().setName("main").call();
		GraphLayout before = view.getGraphLayout();
		view.refresh();
		awaitLog(before);
		twoCommits = new ArrayList<>(commitDrag("three"));
		twoCommits.addAll(commitDrag("one"));
		drop(twoCommits, "a1", null);
		assertEquals(List.of(), offered);

		// The description counts 3 commits (one, two, three are on main but not on 'other'),
		// though only two commits are dragged.
		drop(twoCommits, "o1", "Rebase 3 commits from 'main' to 'other'");

		assertEquals(List.of("Rebase 3 commits from 'main' to 'other'"), offered);
		assertEquals(List.of("three", "two", "one", "o1", "base"), history("main"));
		// o1.txt appearing shows the working tree was moved onto the rebased main.
		assertTrue(Files.exists(dir.resolve("o1.txt")), "the checked out branch's files follow");
		// The rebase target branch itself is left where it was.
		assertEquals(List.of("o1", "base"), history("other"));
	}

	@Test
	void refDragMovesTheBranch() throws Exception {
		// With the property unset, the painted ref label yields the ref entry plus its commit.
		List items = refDrag("o1", "other");
		assertEquals(2, items.size(), "the ref and, as the property says, its commit");

		// The move description names the target by the first 7 hex digits of its id, as abbrev
		// builds them.
		drop(items, "two", "Move 'other' to '" + abbrev("two") + "'");

		// main's tip is three and its parent is two, so 'other' now points at two.
		assertEquals(tip("main").getParent(0), tip("other"));
		assertTrue(offered.stream().noneMatch(o -> o.startsWith("Rebase")), offered.toString());
	}

	@Test
	void dragAndDropRules() throws Exception {
		// tryAddNodes gives the yes/no answer for a drop target: false for the dragged row itself,
		// true for another row.
		NodeListAdapter adapter = new NodeListAdapter(view.getGraphModel(), handler);
		assertFalse(adapter.tryAddNodes(commitDrag("three"), row("three")), "drop on itself");
		assertTrue(adapter.tryAddNodes(commitDrag("three"), row("one")));

		// A ref the policy refuses (remote-tracking) drags its commit instead, or nothing.
		RefUpdate update = git.getRepository().updateRef("refs/remotes/origin/main");
		// other's tip is o1, whose parent is base, so the remote-tracking ref lands on base.
		update.setNewObjectId(tip("other").getParent(0));
		update.update();
		GraphLayout before = view.getGraphLayout();
		view.refresh();
		awaitLog(before);
		List items = refDrag("base", "origin/main");
		assertEquals(1, items.size());
		// The single item is the base commit's node, not the refused ref.
		assertEquals(node("base"), ((GraphEntry) items.getFirst()).getValue());
		System.setProperty(REF_DRAGS_COMMIT_PROP, "false");
		assertEquals(List.of(), refDrag("base", "origin/main"));
	}

	/**
	 * The log is read in the background: wait until a layout other than before is shown.
	 */
	private void awaitLog(GraphLayout before) {
		// Ten-second budget; on timeout it returns silently and the caller's assertions then fail
		// on the stale layout.
		long end = System.currentTimeMillis() + 10000;
		while ((view.getGraphLayout() == null || view.getGraphLayout() == before) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The no-op timer wakes display.sleep within 50 ms even when no event arrives, so
				// the layout and the deadline are re-checked.
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}

	private void commit(String name) throws Exception {
		// One file per commit, named after the message, so each commit touches only its own file
		// and a file's presence tells which commits reached the working tree.
		Files.writeString(dir.resolve(name + ".txt"), name + "\n");
		git.add().addFilepattern(name + ".txt").call();
		git.commit().setMessage(name).call();
	}

	private RevCommit tip(String branch) throws Exception {
		try (RevWalk walk = new RevWalk(git.getRepository())) {
			return walk.parseCommit(git.getRepository().resolve(branch));
		}
	}

	private List<String> history(String branch) throws Exception {
		List<String> messages = new ArrayList<>();
		try (RevWalk walk = new RevWalk(git.getRepository())) {
			// Follows first parents only, newest first, so merged side branches do not appear in
			// the list.
			walk.setFirstParent(true);
			walk.markStart(walk.parseCommit(git.getRepository().resolve(branch)));
			for (RevCommit commit : walk) {
				messages.add(commit.getShortMessage());
			}
		}
		return messages;
	}

	private GraphNode node(String label) {
		for (Object node : view.getGraphLayout().getLaidOut()) {
			// Rows without a commit id are skipped; the first row whose label matches wins.
			if (node instanceof GraphNode graphNode && graphNode.getCommitId() != null && label.equals(graphNode.getLabel())) {
				return graphNode;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private int row(String label) {
		// The index in the laid-out list is the row number NodeListAdapter takes as drop target.
		return view.getGraphLayout().getLaidOut().indexOf(node(label));
	}

	private String abbrev(String label) {
		// First 7 characters of the id, the form the move description uses.
		return node(label).getCommitId().asString().substring(0, 7);
	}

	private List commitDrag(String label) {
		// Uses horizontal position 0 as the drag origin; refDrag passes the position where a ref
		// label was painted instead.
		return handler.createDraggableObjects(node(label), 0);
	}

	/**
	 * What dragging the ref label, where the row painted it, drags.
	 */
	private List refDrag(String label, String refName) {
		// The shell must be open and the row scrolled into view so the row is painted and its
		// graph entries exist.
		shell.open();
		view.getControl().showItem(view.getControl().getItem(row(label)));
		long end = System.currentTimeMillis() + 5000;
		GraphNode node = node(label);
		while (System.currentTimeMillis() < end) {
			// Drains pending events, which include the paint of the rows.
			while (display.readAndDispatch()) {
				// paint the rows
			}
			// Scans each x across the 900-pixel shell width and drags from the first position
			// whose entries hold the named ref.
			for (int x = 0; x < 900; x++) {
				for (GraphEntry entry : node.getGraph().getEntries(x)) {
					if (entry.getValue() instanceof RefEntry ref && ref.getRef().getName().equals(refName)) {
						return handler.createDraggableObjects(node, x);
					}
				}
			}
			// Forces another paint before the next pass; after five seconds without the label the
			// helper fails.
			view.getControl().redraw();
		}
		throw new AssertionError("label " + refName + " not painted");
	}

	private void drop(List items, String target, String choice) {
		offered.clear();
		this.choice = choice;
		// A fresh adapter per drop; the assertions right after drop rely on the offer having run
		// within this call.
		new NodeListAdapter(view.getGraphModel(), handler).addNodes(items, row(target));
	}
}
