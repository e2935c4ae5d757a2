/*
 * The tests drive the repository tree of a NorteRex window through real SWT widgets. Selections,
 * menu Show events and Selection events are sent with notifyListeners, then idle() drains the
 * queue so the tree's deferred refresh runs. Each test's store lives under the temp directory, and
 * reload() reads the same directory afresh to check what was saved. describe flattens groups and
 * repositories into one sorted string, so assertions compare structure without depending on list
 * order. Repositories are plain directories holding an empty .git folder, and the later tests call
 * RepositoryGroups, FileNode and NewGroupDialog directly.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The repository list, groups and open/close through the main window's tree and its context
 * menu, then the rules they rest on.
 */
class RepositoriesTreeTest {
	private static Display display;
	@TempDir
	Path dir;
	private Shell shell;
	/**
	 * Set by load so reload reads the directory the current store came from.
	 */
	private Path configDir;
	/**
	 * The store the window works on and the one assertions inspect.
	 */
	private RepositoryGroups groups;
	/**
	 * The window's first child; startWindow takes the tree from there.
	 */
	private Tree tree;

	@BeforeAll
	static void createDisplay() {
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@AfterEach
	void closeShells() {
		// Disposes every shell, dialogs included, because the Display is shared across tests.
		for (Shell s : display.getShells()) {
			s.dispose();
		}
	}

	// --- paths added through FileNode, grouped by directory, read back from repository-grouping.yml

	@Test
	void repositoriesAreGroupedByDirectoryAndReadBack() throws Exception {
		final NorteRex window = startWindow();
		window.openRepositories(List.of(repo("work/alpha"), repo("work/beta"), repo("other/gamma")));
		idle();
		// A directory group is named after its formatted path, shown in brackets by describe.
		final String work = "[" + PathFormatter.format(dir.resolve("work")) + "]";
		assertEquals("{[" + PathFormatter.format(dir.resolve("other")) + "]{gamma}, " + work + "{alpha, beta}}", describe(groups, null));
		assertEquals(work, find(tree.getItems(), "alpha").getParentItem().getText());
		// An open repository's row carries "  (open)" after its name, which is why find matches by
		// prefix.
		assertEquals("alpha  (open)", find(tree.getItems(), "alpha").getText());
		// The store for these window tests is written under cfg in the temp directory.
		assertTrue(Files.readString(dir.resolve("cfg/repository-grouping.yml")).contains("structure:"));
		// The recent list holds the three repositories in the order they were opened.
		assertEquals("alpha, beta, gamma", describeRecent(reload()));
		assertEquals(describe(groups, null), describe(reload(), null));
	}

	// --- New Group from the Move To menu, Remove from Group, saved

	@Test
	void newGroupFromMoveToMenuAndRemoveFromGroupAreSaved() throws Exception {
		startWindow().openRepositories(List.of(repo("work/alpha"), repo("work/beta"), repo("other/gamma")));
		idle();
		select("alpha", "beta");
		click(item(item(showMenu().getItems(), "Move To").getMenu().getItems(), "New Group..."));
		final Shell dialog = dialogShell();
		// Takes the first Text anywhere in the dialog as the name field.
		find(dialog, Text.class, t -> true).setText("Team");
		click(find(dialog, Button.class, b -> b.getText().equals("Add")));
		idle();
		// The work directory group stays, now empty, after its two repositories moved to Team.
		assertEquals("{[" + PathFormatter.format(dir.resolve("other")) + "]{gamma}, [" + PathFormatter.format(dir.resolve("work")) + "]{}, [Team]{alpha, beta}}", describe(groups, null));

		select("alpha");
		click(item(showMenu().getItems(), "Remove from Group"));
		idle();
		// Removing from the group puts alpha at top level, and the change survives a reload.
		assertEquals("{[" + PathFormatter.format(dir.resolve("other")) + "]{gamma}, [" + PathFormatter.format(dir.resolve("work")) + "]{}, [Team]{beta}, alpha}", describe(reload(), null));
	}

	// --- Close and Open of the selection, the recently used list

	@Test
	void closeAndOpenTheSelection() throws Exception {
		startWindow().openRepositories(List.of(repo("work/alpha"), repo("other/gamma")));
		idle();
		final Repository gamma = groups.findRepository(dir.resolve("other/gamma"));
		select("gamma");
		// gamma is open, so Open is disabled for it.
		assertFalse(item(showMenu().getItems(), "Open").getEnabled());
		click(item(showMenu().getItems(), "Close"));
		idle();
		assertFalse(gamma.isOpen());
		// Closing keeps the repository in the tree.
		assertNotNull(find(tree.getItems(), "gamma"));
		click(item(showMenu().getItems(), "Open"));
		idle();
		assertTrue(gamma.isOpen());
		click(item(showMenu().getItems(), "Close"));
		select("alpha");
		// Open Recent entries read as the formatted parent directory, " > ", then the name.
		click(item(item(showMenu().getItems(), "Open Recent").getMenu().getItems(), PathFormatter.format(dir.resolve("other")) + " > gamma"));
		idle();
		assertTrue(gamma.isOpen());
		// Reopening puts gamma at the front of the recent list.
		assertEquals(gamma, groups.getRecentRepositories().getFirst());
	}

	// --- rules

	@Test
	void fileNodeNamesCollidingPathsAndNestsDirectoryGroups() throws Exception {
		load(dir);
		// t/p/q lies inside t/p, so its group nests inside p's group.
		FileNode.updateNodes(groups, nodes(repo("t/p/q/one"), repo("t/p/two"), repo("t/p/zed"), repo("t/s/three")));
		final String p = "[" + PathFormatter.format(dir.resolve("t/p")) + "]";
		final String s = "[" + PathFormatter.format(dir.resolve("t/s")) + "]";
		assertEquals("{" + p + "{[q]{one}, two, zed}, " + s + "{three}}", describe(groups, null));

		// Adding to a non-empty tree: colliding last names take parent names; each joins the group most
		// repositories below its directory are in (t/p: two of p's against one of q's, so no tie).
		FileNode.createNodes(nodes(repo("t/p/x/lib"), repo("t/p/y/lib"), repo("t/s/four")), groups);
		// Both lib repositories get their parent directory names and join p; four joins s.
		assertEquals("{" + p + "{[q]{one}, two, x - lib, y - lib, zed}, " + s + "{four, three}}", describe(groups, null));
	}

	@Test
	void legacyFlatSectionsAreMigratedAndGroupCyclesFixed() throws Exception {
		// A legacy store with separate sections, where groups A and B are each other's parent and
		// c hangs under A.
		Files.writeString(dir.resolve("repository-grouping.yml"), """
				repositories:
				- {id: r1, name: one, path: /r/one}
				- {id: r2, name: two, path: /r/two}
				groups:
				- {id: a, name: A, parent: b}
				- {id: b, name: B, parent: a}
				- {id: c, parent: a}
				mapping:
				- {repository: r1, group: b}
				- {repository: r2, group: c}
				recentlyUsed:
				- {ref: r2}
				- {ref: r1}
				""");
		load(dir);
		final String tree = describe(groups, null);
		// Either tree is accepted, depending on where the A/B cycle is cut; in both, group c is
		// gone and two sits at top level.
		assertTrue(tree.equals("{[A]{[B]{one}}, two}") || tree.equals("{[B]{[A]{}, one}, two}"), tree);
		assertEquals("two, one", describeRecent(groups));
		// Writes the migrated store so the file can be checked.
		Settings.getInstance().flush();
		final String yaml = Files.readString(dir.resolve("repository-grouping.yml"));
		// The migrated file keeps neither the mapping nor the groups section.
		assertFalse(yaml.contains("mapping") || yaml.contains("groups:"), yaml);
		assertEquals(tree, describe(reload(), null));
	}

	@Test
	void moveThatWouldMakeACycleIsRefused() throws Exception {
		startWindow().openRepositories(List.of(repo("w/one")));
		final RepositoryGroup a = groups.addGroup("A", null);
		final RepositoryGroup b = groups.addGroup("B", a);
		idle();
		// Moving A under its own child B is refused by the store itself.
		assertThrows(IllegalStateException.class, () -> groups.moveGroup(a, b));
		select("[A]");
		final MenuItem[] targets = item(showMenu().getItems(), "Move To").getMenu().getItems();
		// Targets are indented by depth, so B under A shows two leading spaces; A and its
		// descendant are disabled, top level stays enabled.
		assertFalse(item(targets, "  Group 'B'").getEnabled());
		assertFalse(item(targets, "Group 'A'").getEnabled());
		assertTrue(item(targets, "Top Level").getEnabled());
		assertEquals(a, groups.getParentGroup(b));
		assertEquals(describe(groups, null), describe(reload(), null));
	}

	@Test
	void newGroupDialogRefusesEmptyAndDuplicateNames() throws Exception {
		startWindow();
		final RepositoryGroup parent = groups.addGroup("P", null);
		groups.addGroup("Team", parent);
		// Opens the dialog directly with a callback that does nothing, so only the dialog's own
		// checks are exercised.
		new NewGroupDialog(parent, groups, new WindowContext(shell)).open(new Callback() {
			@Override
			protected void run() {
			}
		});
		final Shell dialog = dialogShell();
		final Text name = find(dialog, Text.class, t -> true);
		final Button add = find(dialog, Button.class, b -> b.getText().equals("Add"));
		assertFalse(add.getEnabled());
		name.setText("   ");
		assertFalse(add.getEnabled());
		// The name is trimmed before comparing, so " Team " collides with the Team already under
		// P.
		name.setText(" Team ");
		assertNotNull(find(dialog, Label.class, l -> l.getText().equals("A group with this name already exists.")));
		assertFalse(add.getEnabled());
		name.setText("Other");
		assertTrue(add.getEnabled());
		assertNull(find(dialog, Label.class, l -> l.getText().startsWith("A group")));
	}

	@Test
	void itemActionsAreEnabledForTheirSelections() throws Exception {
		final NorteRex window = startWindow();
		window.openRepositories(List.of(repo("w/one"), repo("w/two")));
		groups.addGroup("G", null);
		idle();
		select("one");
		// Order is Rename, Refresh, Remove: one repository allows all three, two drop Rename, and
		// a group in the selection also drops Refresh.
		assertEquals(List.of(true, true, true), enabled(showMenu(), "Rename...", "Refresh", "Remove"));
		select("one", "two");
		assertEquals(List.of(false, true, true), enabled(showMenu(), "Rename...", "Refresh", "Remove"));
		select("[G]", "one");
		assertEquals(List.of(false, false, true), enabled(showMenu(), "Rename...", "Refresh", "Remove"));
		click(item(showMenu().getItems(), "Remove"));
		idle();
		// The open, shown repository is closed, removed and no longer shown.
		assertEquals("{two}", describe(reload(), null));
		assertEquals(Set.of(), window.shown.getSelected());
		select("two");
		// Closes two first; the next lines select it again before Remove.
		click(item(showMenu().getItems(), "Close"));
		select("two");
		click(item(showMenu().getItems(), "Remove"));
		// The closed repository is removed without an idle() pass, and reload already sees an
		// empty store.
		assertEquals("{}", describe(reload(), null));
	}

	// --- helpers

	private NorteRex startWindow() {
		load(dir.resolve("cfg"));
		shell = new Shell(display);
		final NorteRex window = new NorteRex(shell, groups, new WindowContext(shell));
		// The tree is the shell's first child.
		tree = (Tree) shell.getChildren()[0];
		return window;
	}

	private RepositoryGroups load(Path configDir) {
		this.configDir = configDir;
		// Also sets the groups field, which the tests and helpers read.
		return groups = RepositoryGroups.load(configDir, StoreLocation.USER, Set.of());
	}

	/** The store as the next start reads it. */
	private RepositoryGroups reload() {
		return RepositoryGroups.load(configDir, StoreLocation.USER, Set.of());
	}

	private Path repo(String name) throws Exception {
		final Path path = dir.resolve(name);
		// An empty .git directory is all these tests need a repository to be.
		Files.createDirectories(path.resolve(".git"));
		return path;
	}

	private static List<FileNode> nodes(Path... paths) {
		final List<FileNode> nodes = new ArrayList<>();
		for (Path path : paths) {
			// The third argument is the node's position in the list.
			nodes.add(new FileNode(path, path.getParent(), nodes.size()));
		}
		return nodes;
	}

	/** "{[group]{...}, repository}" with groups and repositories sorted by name. */
	private static String describe(RepositoryGroups store, RepositoryGroup group) {
		final List<String> parts = new ArrayList<>();
		// A null group means the top level.
		for (RepositoryGroup sub : store.getSubgroups(group)) {
			parts.add("[" + sub.getName() + "]" + describe(store, sub));
		}
		for (Repository repository : store.getRepositoriesIn(group)) {
			parts.add(repository.getName());
		}
		// Plain string sort, so groups and repositories are ordered by character codes, not by
		// kind.
		parts.sort(null);
		return "{" + String.join(", ", parts) + "}";
	}

	private static String describeRecent(RepositoryGroups store) {
		return String.join(", ", store.getRecentRepositories().stream().map(Repository::getName).toList());
	}

	private void idle() {
		// readAndDispatch returns false once the queue is empty, so this returns without sleeping.
		while (display.readAndDispatch()) {
			// run the tree's pending refresh
		}
	}

	private void select(String... texts) {
		final List<TreeItem> items = new ArrayList<>();
		for (String text : texts) {
			items.add(Objects.requireNonNull(find(tree.getItems(), text), text));
		}
		tree.setSelection(items.toArray(new TreeItem[0]));
		final Event event = new Event();
		// event.item is the first selected item, since tree listeners may read the item from the
		// event.
		event.item = items.getFirst();
		tree.notifyListeners(SWT.Selection, event);
	}

	private Menu showMenu() {
		final Menu menu = tree.getMenu();
		// A Show event lets the menu update its items and enabled states as a real popup would.
		menu.notifyListeners(SWT.Show, new Event());
		return menu;
	}

	private static MenuItem item(MenuItem[] items, String text) {
		for (MenuItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static TreeItem find(TreeItem[] items, String prefix) {
		for (TreeItem item : items) {
			// Depth-first and by prefix, so "alpha" matches "alpha  (open)" and the first hit in
			// tree order wins.
			final TreeItem found = item.getText().startsWith(prefix) ? item : find(item.getItems(), prefix);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<Boolean> enabled(Menu menu, String... texts) {
		final List<Boolean> result = new ArrayList<>();
		for (String text : texts) {
			result.add(item(menu.getItems(), text).getEnabled());
		}
		return result;
	}

	private static void click(MenuItem item) {
		item.notifyListeners(SWT.Selection, new Event());
	}

	private static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	private Shell dialogShell() {
		// The window shell's first child shell is taken as the open dialog.
		return shell.getShells()[0];
	}

	/**
	 * Depth-first through nested composites; returns the first control of the type that passes the
	 * test, or null.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite composite) {
				final T found = find(composite, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
