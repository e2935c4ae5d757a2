/*
 * Shows the commit graph of the open repository in a virtual SWT table, one row per laid-out node.
 * refresh reads and lays out the log on a daemon thread, then show, on the UI thread, swaps the
 * rows in and restores or picks the selection. A generation counter (loads) makes sure that only
 * the newest load is shown. Selection, HEAD and context-menu listeners are called in the order
 * they were added. When the shell is activated, the log reloads only if the repository's state key
 * differs from the one recorded by the last shown load.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log of the open repository: one row per laid-out node (working tree, stashes, commits),
 * painted by GraphNodeRenderer. Selecting rows selects their commits.
 */
public final class LogView implements RepositoryView {
	private static final AppLogger log = AppLoggers.get("norterex.log");

	private final Table table;
	private final TableColumn column;
	private final GraphModel model = new GraphModel(Palette.DEFAULT, true);
	private final GraphNodeRenderer renderer;
	private final List<Consumer<Menu>> menuContributors = new ArrayList<>();
	private final List<Runnable> headListeners = new ArrayList<>();
	private final List<Consumer<List<GraphNode>>> selectionListeners = new ArrayList<>();
	private @Nullable RepositoryContext context;
	private @Nullable GraphLayout graph;
	private @Nullable CommitId headId;
	/**
	 * Generation counter: each refresh increments it, and a finished load is shown only while its
	 * generation still equals this value.
	 */
	private int loads;
	/**
	 * State key read at the start of the newest shown load; the shell's Activate listener compares
	 * it with the current key.
	 */
	private @Nullable Object loadedState;

	public LogView(@NotNull Composite parent, @NotNull Path configDir) {
		table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		column = new TableColumn(table, SWT.NONE);
		RenderContext renderContext = new RenderContext(table);
		renderer = new GraphNodeRenderer(model, renderContext, new RenderSettings(GraphStyle.DEFAULT, true), table,
			new BodyFormatter(this::getGitRepository), new Decorations(model.colors, renderContext));
		model.nodeLayout.setRenderer(renderer);
		// At least 20 pixels scaled by the percent in renderContext.scale, e.g. scale 150 gives 30
		// unless the table's own item height is larger.
		int rowHeight = Math.max(table.getItemHeight(), 20 * renderContext.scale / 100);

		// The virtual table asks for rows lazily; each item's data is the model node at its index.
		table.addListener(SWT.SetData, e -> e.item.setData(model.getNode(table.indexOf((TableItem)e.item))));
		table.addListener(SWT.MeasureItem, e -> e.height = rowHeight);
		// Clearing FOREGROUND stops SWT from drawing item text, leaving each row to paintItem.
		table.addListener(SWT.EraseItem, e -> e.detail &= ~SWT.FOREGROUND);
		table.addListener(SWT.PaintItem, this::paintItem);
		table.addListener(SWT.Resize, e -> column.setWidth(Math.max(100, table.getClientArea().width)));
		table.addListener(SWT.Selection, e -> {
			List<GraphNode> selected = getSelectedNodes();
			selectionListeners.forEach(l -> l.accept(selected));
		});
		table.addListener(SWT.MouseHover, e -> table.setToolTipText(describe(nodeAt(e.y))));
		table.addListener(SWT.MouseExit, e -> table.setToolTipText(null));
		Menu menu = new Menu(table);
		// The menu is rebuilt on every show: old items are disposed, then each contributor adds
		// its items in registration order.
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			menuContributors.forEach(c -> c.accept(menu));
		});
		table.setMenu(menu);
		Listener activate = e -> {
			try {
				// Reloads only when the refs or HEAD state differs from what the last shown load
				// saw; an IOException from stateKey is logged and nothing reloads.
				if (context != null && !Objects.equals(context.stateKey(), loadedState)) {
					refresh();
				}
			} catch (IOException ex) {
				log.error("Reading the refs failed: " + ex);
			}
		};
		table.getShell().addListener(SWT.Activate, activate);
		// The shell outlives the table, so the Activate listener must be removed here, or it would
		// keep refreshing a disposed view.
		table.addDisposeListener(e -> {
			table.getShell().removeListener(SWT.Activate, activate);
			close();
		});
	}

	@Override
	public void setRepository(@Nullable File workTree) {
		// Closes the previous repository first; if Git.open fails, context stays null and refresh
		// shows an empty table.
		close();
		if (workTree != null) {
			try {
				context = new RepositoryContext(Git.open(workTree).getRepository());
			} catch (IOException e) {
				log.error("Cannot open repository " + workTree + ": " + e);
			}
		}
		refresh();
	}

	/**
	 * Reads and lays out the log again in the background, then shows it. On a new repository, or when HEAD moved, with
	 * log.graph.wt.autoSelection the working tree row (else the HEAD row) is selected. Without
	 * it, when HEAD moved while its row was selected, the new HEAD is selected if
	 * log.graph.wt.preserveHeadSelection is on. Otherwise the selected commits stay selected.
	 * Head listeners are told when a repository was opened or its HEAD moved. The log is also
	 * refreshed when the window is activated and HEAD or a ref changed meanwhile.
	 */
	public void refresh() {
		int generation = ++loads;
		// Local copy, so the thread keeps using this context even if setRepository replaces the
		// field meanwhile.
		RepositoryContext context = this.context;
		if (context == null) {
			show(null, null, generation);
			return;
		}
		Display display = table.getDisplay();
		Thread thread = new Thread(() -> {
			GraphLayout loaded = null;
			CommitId head = null;
			Object state = null;
			// On any failure, loaded stays null, so show empties the table; state may already be
			// set, because it is read first.
			try {
				state = context.stateKey();
				loaded = context.load(true);
				org.eclipse.jgit.lib.ObjectId headObject = context.getGitRepository().resolve("HEAD^{commit}");
				head = headObject != null ? CommitId.of(headObject) : null;
			} catch (IOException | GitAPIException | RuntimeException e) {
				log.error("Reading the log failed: " + e);
			}
			GraphLayout result = loaded;
			CommitId resultHead = head;
			Object resultState = state;
			if (!display.isDisposed()) {
				// Runs on the UI thread. loadedState is recorded only for the newest load, and
				// show drops stale results itself.
				display.asyncExec(() -> {
					if (generation == loads) {
						loadedState = resultState;
					}
					show(result, resultHead, generation);
				});
			}
		}, "log-graph");
		// Daemon, so a load still running does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

	private void show(@Nullable GraphLayout loaded, @Nullable CommitId loadedHead, int generation) {
		// A newer refresh has started, or the table is gone, so this result is dropped.
		if (generation != loads || table.isDisposed()) {
			return;
		}
		GraphLayout old = graph;
		List<GraphNode> oldSelection = getSelectedNodes();
		CommitId oldHead = headId;
		graph = loaded;
		headId = loadedHead;
		List<GraphNode> rows = graph != null ? graph.getLaidOut() : List.of();
		model.setRows(rows);
		// clearAll makes every virtual item ask for its data again through SetData.
		table.clearAll();
		table.setItemCount(rows.size());

		// Also true on the first load, because there is no old layout.
		boolean headMoved = old == null || !Objects.equals(oldHead, headId);
		boolean autoSelect = new WorkingTreeAutoSelectionProp().isEnabled();
		List<Integer> select = new ArrayList<>();
		if (graph != null && (old == null || (headMoved && autoSelect))) {
			// Working tree row if auto-selection is on and the layout has one, else the layout's
			// own selected node; an index of -1 is filtered out below.
			GraphNode auto = autoSelect && graph.getWorkingTreeNode() != null ? graph.getWorkingTreeNode() : graph.getSelectedNode();
			select.add(rows.indexOf(auto));
		} else if (graph != null) {
			boolean headSelected = oldSelection.stream().anyMatch(n -> n.getCommitId() != null && n.getCommitId().equals(oldHead));
			if (headMoved && headSelected && new PreserveHeadSelectionProp().isEnabled()) {
				select.add(rows.indexOf(graph.findNodeById(headId)));
			} else {
				for (GraphNode node : oldSelection) {
					// Maps each old selection to the new layout: the working tree row to the new
					// working tree row, other rows by commit id; rows that vanished give -1.
					GraphNode now = node instanceof WorkingTreeNode ? graph.getWorkingTreeNode() : graph.findNodeById(node.getCommitId());
					select.add(now != null ? rows.indexOf(now) : -1);
				}
			}
		}
		// Drops rows not found, e.g. [3, -1, 7] selects rows 3 and 7.
		table.setSelection(select.stream().filter(i -> i >= 0).mapToInt(Integer::intValue).toArray());
		table.showSelection();
		List<GraphNode> selected = getSelectedNodes();
		// Listeners are told after every load, even when the selection is unchanged.
		selectionListeners.forEach(l -> l.accept(selected));
		// HEAD listeners run only when a layout was loaded, so a failed load or a closed
		// repository does not notify them.
		if (headMoved && graph != null) {
			headListeners.forEach(Runnable::run);
		}
	}

	public @NotNull Table getControl() {
		return table;
	}

	public @Nullable org.eclipse.jgit.lib.Repository getGitRepository() {
		return context != null ? context.getGitRepository() : null;
	}

	public @NotNull GraphModel getGraphModel() {
		return model;
	}

	public @Nullable GraphLayout getGraphLayout() {
		return graph;
	}

	public @NotNull List<GraphNode> getSelectedNodes() {
		List<GraphNode> nodes = new ArrayList<>();
		// Selected rows whose model node is null are skipped.
		for (int index : table.getSelectionIndices()) {
			GraphNode node = model.getNode(index);
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * The row at y (table coordinates), or -1.
	 */
	public int rowAt(int y) {
		// x = 1 puts the point inside the first column, so any y on a row finds its item.
		TableItem item = table.getItem(new Point(1, y));
		return item != null ? table.indexOf(item) : -1;
	}

	public @Nullable GraphNode nodeAt(int y) {
		return model.getNode(rowAt(y));
	}

	public void addContextMenuContributor(@NotNull Consumer<Menu> contributor) {
		menuContributors.add(contributor);
	}

	public void addHeadListener(@NotNull Runnable listener) {
		headListeners.add(listener);
	}

	public void addSelectionListener(@NotNull Consumer<List<GraphNode>> listener) {
		selectionListeners.add(listener);
	}

	private void paintItem(Event event) {
		int index = table.indexOf((TableItem)event.item);
		GraphNode node = model.getNode(index);
		if (node != null) {
			renderer.paintRow(node, index, model.getLaneCount(), table.getClientArea().width, event);
		}
	}

	private @Nullable String describe(@Nullable GraphNode node) {
		if (node == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		renderer.appendDescription(node, sb);
		// Strips surrounding whitespace; a node without description text gives an empty tooltip,
		// not null.
		return sb.toString().strip();
	}

	private void close() {
		if (context != null) {
			// The view owns the JGit repository opened in setRepository and closes it here.
			context.getGitRepository().close();
			context = null;
		}
		graph = null;
	}
}
