package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What a drop in the log may do and how its actions reach the user: which refs may be dragged,
 * the ref moves a drop offers, and the popup menu of offered actions, asking for confirmation
 * where an action needs it and laying the log out again after it ran.
 */
class DropPolicy {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.dnd");

	private final @Nullable Control control;
	private final Runnable afterAction;
	private @Nullable List<ActionItem> collected;
	private @Nullable Menu menu;

	/**
	 * @param control     where the menu of offered actions opens
	 * @param afterAction runs after an action, e.g. re-reads the log
	 */
	DropPolicy(@Nullable Control control, @NotNull Runnable afterAction) {
		this.control = control;
		this.afterAction = afterAction;
	}

	/**
	 * History is rewritten only by a plain drop while no merge, rebase or the like is under way,
	 * and - unless allowDetached - with a branch to rewrite.
	 */
	static boolean allows(@NotNull DropContext spec, boolean allowDetached) {
		if (spec.getMode() != DropMode.NORMAL) {
			return false;
		}
		if (Status.of(spec.getGitRepository().getRepositoryState()).isBlocking()) {
			return false;
		}
		return allowDetached || spec.getTargetRef() != null;
	}

	/**
	 * Local branches may be dragged; tags and remote-tracking branches not.
	 */
	boolean allowsRef(@NotNull Ref ref) {
		return Ref.isLocal(ref);
	}

	/**
	 * Moves of each dragged ref or HEAD (its checked out branch) to the drop target.
	 */
	@NotNull Collection<ActionItem> createActions(@NotNull List dragged, @NotNull MoveParams params, @NotNull DropContext spec, @NotNull ActionContext options) {
		List<ActionItem> actions = new ArrayList<>();
		if (params.isMoveOnly()) {
			return actions; // dropped onto the dragged ref itself
		}
		for (Object item : dragged) {
			Object value = item instanceof GraphEntry entry ? entry.getValue() : item;
			if (value instanceof DropHelper helper && BranchRef.isCompatible(helper.getBranchRef(), params.getBranchRef())) {
				String refName = helper.isHead() ? currentBranch(spec) : helper.getRef().getFullName();
				if (refName != null && !Objects.equals(helper.getCommitId(), params.getCommitId())) {
					actions.add(new RefMoveAction(spec, refName, params, options));
				}
			}
		}
		return actions;
	}

	/**
	 * Dragging the commit the drag's branch points at offers to move that branch to the target.
	 */
	@NotNull Collection<ActionItem> createDropActions(@NotNull List nodes, @NotNull MoveParams params, @NotNull DropContext spec, @NotNull ActionContext options) {
		Ref ref = spec.getTargetRef();
		if (params.isMoveOnly() || ref == null || !allowsRef(ref) || nodes.size() != 1 || Objects.equals(spec.getDropCommitId(), params.getCommitId())) {
			return List.of();
		}
		GraphNode node = (GraphNode) nodes.getFirst();
		if (!Objects.equals(node.getCommitId(), spec.getDropCommitId())) {
			return List.of();
		}
		return List.of(new RefMoveAction(spec, ref.getFullName(), params, options));
	}

	/**
	 * Offers the actions of a drop; inside collect they are gathered and offered once.
	 */
	void apply(@NotNull List actions) {
		if (collected != null) {
			collected.addAll(actions);
		} else {
			offer(distinct(actions));
		}
	}

	void collect(@NotNull Runnable drops) {
		collected = new ArrayList<>();
		List<ActionItem> actions;
		try {
			drops.run();
		} finally {
			actions = distinct(collected);
			collected = null;
		}
		offer(actions);
	}

	private static List<ActionItem> distinct(List<ActionItem> actions) {
		Map<String, ActionItem> byDescription = new LinkedHashMap<>();
		for (ActionItem action : actions) {
			byDescription.putIfAbsent(action.getDescription(), action);
		}
		return new ArrayList<>(byDescription.values());
	}

	/**
	 * Shows the actions in a popup menu at the pointer; choosing one runs it.
	 */
	protected void offer(@NotNull List<ActionItem> actions) {
		if (actions.isEmpty() || control == null || control.isDisposed()) {
			return;
		}
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = new Menu(control);
		for (ActionItem action : actions) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(action.getDescription().replace("&", "&&"));
			item.setEnabled(action.isAvailable());
			item.addListener(SWT.Selection, e -> run(action));
		}
		menu.setLocation(control.getDisplay().getCursorLocation());
		menu.setVisible(true);
	}

	/**
	 * Runs the action after asking where it needs confirmation, then lays the log out again.
	 */
	void run(@NotNull ActionItem action) {
		if (!action.isAvailable() || (action.needsConfirmation() && !confirm(action))) {
			return;
		}
		LOG.debug("Running " + action.getDescription());
		action.execute();
		afterAction.run();
	}

	protected boolean confirm(@NotNull ActionItem action) {
		if (control == null || control.isDisposed()) {
			return false;
		}
		MessageBox box = new MessageBox(control.getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		box.setText(action.getTitle());
		box.setMessage(action.getDescription() + ": the branch's commits will be rewritten. Continue?");
		return box.open() == SWT.OK;
	}

	static void showError(@NotNull Shell shell, @NotNull String title, @Nullable String message) {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setText(title);
		box.setMessage(String.valueOf(message));
		box.open();
	}

	private static @Nullable String currentBranch(DropContext spec) {
		try {
			String branch = spec.getGitRepository().getFullBranch();
			return branch != null && branch.startsWith(Constants.R_HEADS) ? branch : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Moves a branch to the drop target; a checked out branch takes the working tree along.
	 */
	private static final class RefMoveAction extends OperationBase {
		private final String refName;
		private final CommitId target;

		RefMoveAction(DragSource source, String refName, MoveParams params, ActionContext options) {
			super("Move Branch", describe(refName, params), source, options);
			this.refName = refName;
			this.target = params.getCommitId();
		}

		private static String describe(String refName, MoveParams params) {
			Ref targetRef = params.getTargetRef();
			String where = targetRef != null ? targetRef.getName() : params.getCommitId().asString().substring(0, Constants.OBJECT_ID_ABBREV_STRING_LENGTH);
			return "Move '" + org.eclipse.jgit.lib.Repository.shortenRefName(refName) + "' to '" + where + "'";
		}

		@Override
		protected @NotNull Result runOperation(@NotNull DragSource source, @NotNull Progress progress) {
			org.eclipse.jgit.lib.Repository git = source.getGitRepository();
			try (RevWalk walk = new RevWalk(git)) {
				org.eclipse.jgit.lib.Ref current = git.exactRef(refName);
				return current == null || current.getObjectId() == null
						? Result.failed(refName + " does not exist.")
						: RebaseBuilder.updateBranch(git, walk, refName, walk.parseCommit(current.getObjectId()),
								walk.parseCommit(RebaseBuilder.toObjectId(target)), new ActionKind("Move Branch"));
			} catch (IOException e) {
				return Result.failed(e.getMessage());
			}
		}
	}
}
