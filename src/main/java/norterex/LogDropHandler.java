package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log view's drop handler: drags start on its rows and drop onto its rows, on the
 * repository the log shows.
 */
final class LogDropHandler extends BaseDropHandler {
	private final LogView view;
	private final org.eclipse.jgit.lib.Repository gitRepository;
	private final DropPolicy policy;
	private final ActionContext options;
	private DropMode mode = DropMode.NORMAL;

	LogDropHandler(@NotNull LogView view, @NotNull org.eclipse.jgit.lib.Repository gitRepository, @NotNull Repository repository,
			@NotNull DropPolicy policy, @NotNull ActionContext options) {
		super(repository, new CommitMover(), policy, true, null);
		this.view = view;
		this.gitRepository = gitRepository;
		this.policy = policy;
		this.options = options;
	}

	@NotNull org.eclipse.jgit.lib.Repository getGitRepository() {
		return gitRepository;
	}

	void setMode(@NotNull DropMode mode) {
		this.mode = mode;
	}

	@Override
	protected @Nullable GraphLayout findRepoState(@NotNull DragSource dragSource) {
		return dragSource.getGitRepository() == view.getGitRepository() ? view.getGraphLayout() : null;
	}

	@Override
	protected boolean canDragCommit(@NotNull GraphNode graphNode) {
		return graphNode.getCommitId() != null && !Utils.blocksDrop(graphNode);
	}

	/**
	 * Both the plain move (the command description) and the full set of actions are asked for.
	 */
	@Override
	public boolean tryAdd(@NotNull List dragged, @NotNull List dropObjects, @NotNull GraphNode target, boolean prepend) {
		DropContext spec = createContext(dragged);
		return spec != null && (canDrop(dragged, dropObjects, target, true, spec, options) || canDrop(dragged, dropObjects, target, false, spec, options));
	}

	@Override
	public void add(@NotNull List dragged, @NotNull List dropObjects, @NotNull GraphNode target, boolean prepend) {
		DropContext spec = createContext(dragged);
		if (spec != null) {
			policy.collect(() -> {
				drop(dragged, dropObjects, target, true, spec, options);
				drop(dragged, dropObjects, target, false, spec, options);
			});
		}
	}

	/**
	 * A dragged ref is what the drag acts on; otherwise it is the checked out branch.
	 */
	@Nullable DropContext createContext(@NotNull List dragged) {
		for (Object item : dragged) {
			Object value = item instanceof GraphEntry entry ? entry.getValue() : item;
			if (value instanceof DropHelper helper && !helper.isHead()) {
				return new DropContext(gitRepository, mode, helper.getRef(), helper.getCommitId());
			}
		}
		try {
			String branch = gitRepository.getFullBranch();
			ObjectId head = gitRepository.resolve(Constants.HEAD);
			CommitId headId = head != null ? CommitId.of(head) : null;
			Ref ref = branch != null && branch.startsWith(Constants.R_HEADS) ? new Ref(branch, headId, null) : null;
			return new DropContext(gitRepository, mode, ref, headId);
		} catch (IOException e) {
			return null;
		}
	}
}
