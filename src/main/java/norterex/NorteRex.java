/*
 * Starts the application and runs its main window. main loads settings and the repository store
 * from the configuration directory, builds a shell with a repository tree beside the repository
 * views, adds and opens the given paths, then runs the SWT event loop. The tree mirrors the store
 * and rebuilds itself whenever the store reports a change, with many reports folded into one
 * deferred refresh. Tree selection goes to the selection model, and the shown repositories decide
 * which repository every view displays.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.syntevo.q.core.prop.PropValues;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main window: the repositories tree on the left, the views of the shown repository on the
 * right. Arguments: the configuration directory, then repository paths to add and open.
 */
public final class NorteRex implements RepositoryListener {
	/** A path holds a repository when it has a ".git" directory or file. */
	static final RepositoryFilter GIT_WORK_TREE = path -> Files.exists(path.resolve(".git"));

	private final RepositoryGroups groups;
	private final Tree tree;
	/**
	 * Built from the tree's own font and disposed when the tree is disposed, since SWT fonts hold
	 * operating system resources.
	 */
	private final Font boldFont;
	private final RepositorySelection selection;
	/**
	 * The repositories the views display; main reacts to its changes and selectionChanged sets it.
	 */
	final SelectionHolder shown = new SelectionHolder();
	private final RepositoryOpenModel openModel;
	private final List<UiAction> openCloseActions = new ArrayList<>();
	private final List<UiAction> groupActions = new ArrayList<>();
	private final List<ContextAction<?>> itemActions = new ArrayList<>();
	private final GroupMenuBuilder menuBuilder;
	private final UiAction addAction = new SimpleCommandAction();
	/**
	 * Groups already placed in the tree once. A group is expanded on its first appearance and
	 * later keeps the state the user gave it.
	 */
	private final Set<GroupNode> seen = new HashSet<>();
	/**
	 * True while a refresh is queued, so a burst of store events yields one rebuild.
	 */
	private boolean refreshPending;

	NorteRex(@NotNull Composite parent, @NotNull RepositoryGroups groups, @NotNull WindowContext window) {
		this.groups = groups;
		tree = new Tree(parent, SWT.MULTI | SWT.BORDER);
		final FontData fontData = tree.getFont().getFontData()[0];
		boldFont = new Font(tree.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
		tree.addListener(SWT.Dispose, event -> boldFont.dispose());
		selection = new RepositorySelection(groups);
		openModel = new RepositoryOpenModel(groups, shown);
		menuBuilder = new GroupMenuBuilder(groups, window);
		GlobalCommands.install(groups, window, openModel);

		final RepositoryViewContext context = new RepositoryViewContext(selection);
		final RepositoryService service = new RepositoryService(groups);
		final RepositoryActions sink = new RepositoryActions(groups, window, GIT_WORK_TREE, context);
		// Also runs on double-click or Enter in the tree.
		final SelectionToggleAction openAction = new SelectionToggleAction(context, openModel, shown, Repository::isOpen, context::isProcessingCommand);
		openCloseActions.add(text(openAction, "Open"));
		openCloseActions.add(text(new SelectionCheckAction(context, openModel), "Close"));
		groupActions.add(text(new NewGroupFromSelectionAction(selection, service, window), Labels.dialogLabel("New Group")));
		groupActions.add(text(new AssignGroupAction(selection, new RepositoryMover(groups)), "Move to Parent Group"));
		groupActions.add(text(new RemoveFromGroupAction(selection, service), "Remove from Group"));
		itemActions.add(text(new SingleItemAction(context, sink), Labels.dialogLabel("Rename")));
		itemActions.add(text(new ItemSetAction(context, sink), "Refresh"));
		itemActions.add(text(new ItemPriorityAction(context, shown, sink), "Remove"));
		// List.sort is stable, so actions of equal priority keep the order they were added in.
		itemActions.sort(Comparator.comparingInt(ContextAction::getPriority));
		addAction.setText(AddRepositoryText.addOrCreateLabel());

		tree.addListener(SWT.Selection, event -> selectionChanged((TreeItem) event.item));
		tree.addListener(SWT.DefaultSelection, event -> openAction.run());
		final Menu menu = new Menu(tree);
		// The menu is refilled each time it opens, so the recent list and the move menu follow the
		// current selection.
		menu.addListener(SWT.Show, event -> fillMenu(menu));
		tree.setMenu(menu);
		groups.addListener(this);
		// Unregistering on dispose stops store events from reaching a disposed tree.
		tree.addListener(SWT.Dispose, event -> groups.removeListener(this));
		refresh();
	}

	@NotNull
	private static <A extends UiAction> A text(@NotNull A action, @NotNull String text) {
		action.setText(text);
		return action;
	}

	public static void main(String[] args) throws IOException {
		// Without a configuration directory the program prints its usage and exits with status 2.
		if (args.length < 1) {
			System.err.println("Usage: NorteRex <configuration directory> [repository path...]");
			System.exit(2);
		}
		final Path configDir = Path.of(args[0]).toAbsolutePath();
		Files.createDirectories(configDir);
		// Settings are loaded before any widget exists.
		PropValues.load(configDir);

		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("NorteRex");
		shell.setLayout(new FillLayout());
		final SashForm sash = new SashForm(shell, SWT.HORIZONTAL);

		final RepositoryGroups groups = RepositoryGroups.load(configDir, StoreLocation.USER, Set.of());
		final NorteRex window = new NorteRex(sash, groups, new WindowContext(shell));
		final Composite viewArea = new Composite(sash, SWT.NONE);
		viewArea.setLayout(new FillLayout());
		final List<RepositoryView> views = MainViews.create(viewArea, configDir);
		// The tree gets a quarter of the width and the views three quarters.
		sash.setWeights(1, 3);
		window.shown.addListener(repositories -> {
			// Among the shown repositories, the first by RepositoryOrder is passed to every view
			// as a file; with none shown, each view gets null.
			final Repository repository = repositories.isEmpty() ? null : Lists.sorted(repositories, RepositoryOrder.INSTANCE).getFirst();
			for (RepositoryView view : views) {
				view.setRepository(repository != null ? repository.getPath().toFile() : null);
			}
		});

		final List<Path> paths = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			// Paths from the second argument on are made absolute and normalized, which removes .
			// and .. parts.
			paths.add(Path.of(args[i]).toAbsolutePath().normalize());
		}
		window.openRepositories(paths);

		shell.setSize(1200, 800);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// After the window closes, settings are flushed before the display is disposed.
		Settings.getInstance().flush();
		display.dispose();
	}

	/**
	 * Adds the paths (into groups that mirror their directories when the tree is still empty)
	 * and opens them.
	 */
	void openRepositories(@NotNull List<Path> paths) {
		if (paths.isEmpty()) {
			return;
		}
		final List<FileNode> nodes = new ArrayList<>();
		for (Path path : paths) {
			nodes.add(new FileNode(path, path.getParent(), nodes.size()));
		}
		// An empty store gets groups that mirror the paths' directories; otherwise createNodes
		// adds the nodes.
		if (groups.hasNoRepositories()) {
			FileNode.updateNodes(groups, nodes);
		}
		else {
			FileNode.createNodes(nodes, groups);
		}
		// Then every stored repository matching one of the paths is opened.
		openModel.setOpenState(new HashSet<>(groups.findRepositories(paths, new LinkedHashSet<>())), true, false);
	}

	private void selectionChanged(@Nullable TreeItem focusItem) {
		final Set<Repository> repositories = new HashSet<>();
		final Set<RepositoryGroup> groupSet = new HashSet<>();
		for (TreeItem item : tree.getSelection()) {
			if (item.getData() instanceof Repository repository) {
				repositories.add(repository);
			}
			else {
				// Item data is either a Repository or a RepositoryGroup, as addChildren sets it.
				groupSet.add((RepositoryGroup) item.getData());
			}
		}
		selection.setSelection(repositories, groupSet, rowOf(focusItem));
		// Selecting one open repository shows it.
		if (groupSet.isEmpty() && repositories.size() == 1 && repositories.iterator().next().isOpen()) {
			shown.setSelected(repositories);
		}
	}

	@NotNull
	private static RepositoryNode rowOf(@Nullable TreeItem item) {
		if (item == null) {
			return new RepositoryNode(null, null);
		}
		// Builds a chain up to the tree root. For a repository R in top-level group G it yields
		// RepositoryNode(R, RepositoryNode(G, RepositoryNode(null, null))); a null item gives the
		// empty node alone.
		return new RepositoryNode((GroupNode) item.getData(), item.getParentItem() != null ? rowOf(item.getParentItem()) : new RepositoryNode(null, null));
	}

	private void fillMenu(@NotNull Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		final ActionMenu actions = new ActionMenu();
		openCloseActions.forEach(actions::addAction);
		final ActionMenu recent = actions.createSubMenu("Open Recent");
		for (Repository repository : groups.getRecentRepositories()) {
			recent.addAction(text(new OpenRepositoryAction(repository, openModel), groups.getRepositoryTitle(repository)));
		}
		actions.addSeparator();
		// Indices 0 to 2 follow the order in which the constructor added groupActions. The move
		// menu sits between the first and the second.
		actions.addAction(groupActions.get(0));
		menuBuilder.addMoveMenu(selection.getTreeSelection(), actions);
		actions.addAction(groupActions.get(1));
		actions.addAction(groupActions.get(2));
		actions.addSeparator();
		itemActions.forEach(actions::addAction);
		actions.addSeparator();
		actions.addAction(addAction);
		actions.fill(menu);
	}

	/**
	 * Rebuilds the tree from the store, keeping expanded groups and the selection.
	 */
	private void refresh() {
		// Cleared first so that store changes during the rebuild queue another refresh. The
		// disposed check covers a refresh queued before the tree closed.
		refreshPending = false;
		if (tree.isDisposed()) {
			return;
		}
		final Set<Object> expanded = new HashSet<>();
		final Set<Object> selected = new HashSet<>();
		// State is kept by item data, the model objects, since every item is recreated.
		collectState(tree.getItems(), expanded, selected);
		final List<TreeItem> toExpand = new ArrayList<>();
		final List<TreeItem> toSelect = new ArrayList<>();
		tree.setRedraw(false);
		tree.removeAll();
		addChildren(null, null, expanded, selected, toExpand, toSelect);
		// Expansion waits until all items exist, because an item gets its children only after it
		// is queued for expanding.
		toExpand.forEach(item -> item.setExpanded(true));
		tree.setSelection(toSelect.toArray(new TreeItem[0]));
		tree.setRedraw(true);
		// Feeds the restored selection to the selection model, and shows it when it is a single
		// open repository.
		selectionChanged(tree.getSelectionCount() > 0 ? tree.getSelection()[0] : null);
	}

	private void collectState(@NotNull TreeItem[] items, @NotNull Set<Object> expanded, @NotNull Set<Object> selected) {
		final Set<TreeItem> selection = Set.of(tree.getSelection());
		for (TreeItem item : items) {
			if (item.getExpanded()) {
				expanded.add(item.getData());
			}
			if (selection.contains(item)) {
				selected.add(item.getData());
			}
			collectState(item.getItems(), expanded, selected);
		}
	}

	/**
	 * Groups shown for the first time are expanded, the others keep their state.
	 */
	private void addChildren(@Nullable TreeItem parentItem, @Nullable RepositoryGroup group, @NotNull Set<Object> expanded, @NotNull Set<Object> selected, @NotNull List<TreeItem> toExpand, @NotNull List<TreeItem> toSelect) {
		// Subgroups come first, sorted by name ignoring case, then repositories in
		// RepositoryOrder.
		final List<GroupNode> children = new ArrayList<>(Lists.sorted(groups.getSubgroups(group), Comparator.comparing(RepositoryGroup::getName, String.CASE_INSENSITIVE_ORDER)));
		children.addAll(Lists.sorted(groups.getRepositoriesIn(group), RepositoryOrder.INSTANCE));
		for (GroupNode child : children) {
			final TreeItem item = parentItem != null ? new TreeItem(parentItem, SWT.NONE) : new TreeItem(tree, SWT.NONE);
			item.setData(child);
			if (child instanceof Repository repository) {
				item.setText(repository.getName() + (repository.isOpen() ? "  (open)" : "") + (repository.isMissing() ? "  (missing)" : ""));
				// A null font returns closed repositories to the tree's default font.
				item.setFont(repository.isOpen() ? boldFont : null);
			}
			else {
				item.setText("[" + child.getName() + "]");
				// seen.add runs first and records the group, so a new group is expanded once and
				// afterwards only when it was expanded before the rebuild.
				if (seen.add(child) || expanded.contains(child)) {
					toExpand.add(item);
				}
				addChildren(item, (RepositoryGroup) child, expanded, selected, toExpand, toSelect);
			}
			if (selected.contains(child)) {
				toSelect.add(item);
			}
		}
	}

	private void scheduleRefresh() {
		if (refreshPending || tree.isDisposed()) {
			return;
		}
		refreshPending = true;
		// The rebuild runs on a later pass of the UI event loop.
		tree.getDisplay().asyncExec(this::refresh);
	}

	/**
	 * Every store event only queues a refresh, and refresh rebuilds the whole tree.
	 */
	@Override
	public void nodeAdded(@NotNull GroupNode node) {
		scheduleRefresh();
	}

	@Override
	public void nodesRemoved(@NotNull Set<Repository> repositories, @NotNull Collection<RepositoryGroup> groups, @NotNull Set<Object> childNodes) {
		scheduleRefresh();
	}

	@Override
	public void nodeChanged(@NotNull GroupNode node) {
		scheduleRefresh();
	}

	@Override
	public void repositoriesUpdated(@NotNull Set<Repository> repositories) {
		scheduleRefresh();
	}

	@Override
	public void openStateChanged(@NotNull Repository repository, boolean open) {
		scheduleRefresh();
	}
}
