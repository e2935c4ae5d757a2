package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves one commit of the drag's branch (or of the local branch that holds both commits) directly
 * onto another commit of that branch, or squashes it into that commit, by replaying the branch's
 * first-parent line with JGit. The commits below both stay as they are.
 */
class CommitMover {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.dnd");

	/**
	 * The title of a squash into a commit that is not the source's parent or child.
	 */
	@NotNull String getDefaultTitle() {
		return "Move and Squash";
	}

	/**
	 * @param keepSource a squash keeps the source's message below the target's (a plain move
	 *                   always keeps it)
	 * @param squash     fold the source into the target instead of placing it on top of it
	 * @param fixup      a squash drops the source's message
	 * @param window     where a failure is reported, if any
	 */
	@NotNull Result move(@NotNull RefHolder source, @NotNull RefHolder target, boolean keepSource, boolean squash, boolean fixup,
			@NotNull ActionKind kind, @Nullable Shell window, @Nullable Object owner) {
		Result result = rewrite(source, target, squash, fixup || !keepSource, kind);
		LOG.debug(kind + " " + source + " onto " + target + (squash ? " (squash)" : "") + ": " + result);
		if (!result.isOk() && window != null && !window.isDisposed()) {
			DropPolicy.showError(window, kind.getName(), result.getMessage());
		}
		return result;
	}

	private @NotNull Result rewrite(RefHolder source, RefHolder target, boolean squash, boolean dropMessage, ActionKind kind) {
		DropContext context = source.getContext();
		Ref branch = context.getTargetRef();
		CommitHandle sourceCommit = source.getCommit();
		CommitHandle targetCommit = target.getCommit();
		if (branch == null || sourceCommit == null || targetCommit == null) {
			return Result.failed("Only commits of a checked out or dragged branch can be moved.");
		}
		ObjectId sourceId = sourceCommit.toObjectId();
		ObjectId targetId = targetCommit.toObjectId();
		if (sourceId.equals(targetId)) {
			return Result.failed("A commit cannot be moved onto itself.");
		}
		org.eclipse.jgit.lib.Repository git = context.getGitRepository();
		try (RevWalk walk = new RevWalk(git)) {
			org.eclipse.jgit.lib.Ref current = git.exactRef(branch.getFullName());
			if (current == null || current.getObjectId() == null) {
				return Result.failed("The branch '" + branch.getName() + "' does not exist.");
			}
			List<RevCommit> line = firstParentLine(walk, current, sourceId, targetId);
			// Else the local branch whose first-parent line holds both commits is rewritten.
			for (Iterator<org.eclipse.jgit.lib.Ref> refs = git.getRefDatabase().getRefsByPrefix(Constants.R_HEADS).iterator(); line == null && refs.hasNext(); ) {
				current = refs.next();
				line = firstParentLine(walk, current, sourceId, targetId);
			}
			if (line == null) {
				return Result.failed("Both commits must lie on the first-parent line of '" + branch.getName() + "' without merges.");
			}
			RevCommit tip = line.getFirst();
			Collections.reverse(line);
			RevCommit oldest = line.getFirst();
			// A move onto an older commit keeps that commit; otherwise the oldest one is replayed too.
			boolean keepOldest = oldest.equals(targetId) && !squash;
			if (!keepOldest && oldest.getParentCount() != 1) {
				return Result.failed("The first commit of a history or a merge cannot be rewritten this way.");
			}
			RevCommit sourceRev = walk.parseCommit(sourceId);
			// Replay the line in its new order, starting below the oldest commit that changes.
			RevCommit head = keepOldest ? oldest : walk.parseCommit(oldest.getParent(0));
			List<RevCommit> order = new ArrayList<>(line.subList(keepOldest ? 1 : 0, line.size()));
			order.remove(sourceRev);
			int targetIndex = order.indexOf(walk.parseCommit(targetId));
			order.add(targetIndex + 1, sourceRev);
			for (RevCommit commit : order) {
				RevCommit next = squash && commit == sourceRev
						? RebaseBuilder.squash(git, walk, head, commit, dropMessage, null)
						: RebaseBuilder.pick(git, walk, head, commit, null);
				if (next == null) {
					return Result.failed("Commit " + commit.abbreviate(Constants.OBJECT_ID_ABBREV_STRING_LENGTH).name() + " '" + commit.getShortMessage() + "' conflicts in its new place. Nothing was changed.");
				}
				head = next;
			}
			return RebaseBuilder.updateBranch(git, walk, current.getName(), tip, head, kind);
		} catch (IOException e) {
			LOG.error(kind + " failed", e);
			return Result.failed(kind + " failed: " + e.getMessage());
		}
	}

	/**
	 * The branch's first-parent line from its tip down to the older of both commits, or null when a
	 * merge or the first commit comes before both.
	 */
	private static @Nullable List<RevCommit> firstParentLine(@NotNull RevWalk walk, @NotNull org.eclipse.jgit.lib.Ref branch, @NotNull ObjectId sourceId,
			@NotNull ObjectId targetId) throws IOException {
		List<RevCommit> line = new ArrayList<>();
		int found = 0;
		for (RevCommit commit = walk.parseCommit(branch.getObjectId()); ; commit = walk.parseCommit(commit.getParent(0))) {
			line.add(commit);
			if ((commit.equals(sourceId) || commit.equals(targetId)) && ++found == 2) {
				return line;
			}
			if (commit.getParentCount() != 1) {
				return null;
			}
		}
	}
}
