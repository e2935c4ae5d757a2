package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheCheckout;
import org.eclipse.jgit.errors.CheckoutConflictException;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rebases a branch with JGit: the commits above the upstream commit are replayed (cherry-picked
 * in memory) onto the new base, then the branch is moved and, when it is checked out, the
 * working tree follows. A conflict leaves the repository as it was.
 */
final class RebaseBuilder {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.dnd");

	private RebaseBuilder() {
	}

	static @NotNull Result rebase(@NotNull CommitHandle onto, @NotNull DragSource source, @NotNull Ref ref, @NotNull CommitId upstream,
			@Nullable PersonIdent user, @NotNull Repository repository, @NotNull Progress progress, @Nullable Mapper hooks) {
		org.eclipse.jgit.lib.Repository git = source.getGitRepository();
		String refName = ref.getFullName();
		try (RevWalk walk = new RevWalk(git)) {
			org.eclipse.jgit.lib.Ref current = git.exactRef(refName);
			if (current == null || current.getObjectId() == null) {
				return Result.failed("The ref '" + ref.getName() + "' does not exist.");
			}
			RevCommit tip = walk.parseCommit(current.getObjectId());
			List<RevCommit> commits = new ArrayList<>();
			ObjectId base = toObjectId(upstream);
			for (RevCommit commit = tip; !commit.equals(base); commit = walk.parseCommit(commit.getParent(0))) {
				if (commit.getParentCount() != 1) {
					return Result.failed("'" + ref.getName() + "' does not lead to the rebase base on a line without merges.");
				}
				commits.add(commit);
			}
			Collections.reverse(commits);
			RevCommit head = walk.parseCommit(onto.toObjectId());
			for (RevCommit commit : commits) {
				progress.step("Rebasing " + commit.abbreviate(Constants.OBJECT_ID_ABBREV_STRING_LENGTH).name() + " " + commit.getShortMessage());
				RevCommit picked = pick(git, walk, head, commit, user);
				if (picked == null) {
					return Result.failed("Rebasing '" + ref.getName() + "' in " + repository.getName() + " stopped: commit " + commit.abbreviate(Constants.OBJECT_ID_ABBREV_STRING_LENGTH).name() + " '" + commit.getShortMessage() + "' conflicts. Nothing was changed.");
				}
				if (hooks != null) {
					hooks.put(commit, picked);
				}
				head = picked;
			}
			return updateBranch(git, walk, refName, tip, head, new ActionKind("Rebase"));
		} catch (IOException e) {
			LOG.error("Rebase failed", e);
			return Result.failed("Rebase failed: " + e.getMessage());
		}
	}

	static @NotNull ObjectId toObjectId(@NotNull CommitId id) {
		return ObjectId.fromString(id.asString());
	}

	/**
	 * Applies the change of commit (against its first parent) onto head as a new commit; a
	 * commit whose parent already is head stays as it is. Null on a conflict.
	 */
	static @Nullable RevCommit pick(@NotNull org.eclipse.jgit.lib.Repository git, @NotNull RevWalk walk, @NotNull RevCommit head,
			@NotNull RevCommit commit, @Nullable PersonIdent user) throws IOException {
		if (commit.getParent(0).equals(head)) {
			return commit;
		}
		ObjectId tree = merge(git, walk, head, commit);
		return tree == null ? null : insert(git, walk, tree, head, commit.getAuthorIdent(), user, commit.getFullMessage());
	}

	/**
	 * Folds the change of commit into head: the result replaces head (same parents and author),
	 * with commit's message appended unless fixup. Null on a conflict.
	 */
	static @Nullable RevCommit squash(@NotNull org.eclipse.jgit.lib.Repository git, @NotNull RevWalk walk, @NotNull RevCommit head,
			@NotNull RevCommit commit, boolean fixup, @Nullable PersonIdent user) throws IOException {
		ObjectId tree = merge(git, walk, head, commit);
		if (tree == null) {
			return null;
		}
		String message = fixup ? head.getFullMessage() : head.getFullMessage().stripTrailing() + "\n\n" + commit.getFullMessage();
		return insert(git, walk, tree, head.getParentCount() > 0 ? head.getParent(0) : null, head.getAuthorIdent(), user, message);
	}

	private static @Nullable ObjectId merge(org.eclipse.jgit.lib.Repository git, RevWalk walk, RevCommit head, RevCommit commit) throws IOException {
		ResolveMerger merger = (ResolveMerger) MergeStrategy.RECURSIVE.newMerger(git, true);
		merger.setBase(walk.parseCommit(commit.getParent(0)).getTree());
		return merger.merge(head, commit) ? merger.getResultTreeId() : null;
	}

	private static RevCommit insert(org.eclipse.jgit.lib.Repository git, RevWalk walk, ObjectId tree, @Nullable ObjectId parent,
			PersonIdent author, @Nullable PersonIdent user, String message) throws IOException {
		CommitBuilder builder = new CommitBuilder();
		builder.setTreeId(tree);
		if (parent != null) {
			builder.setParentId(parent);
		}
		builder.setAuthor(author);
		builder.setCommitter(user != null ? user : new PersonIdent(git));
		builder.setMessage(message);
		ObjectId id;
		try (ObjectInserter inserter = git.newObjectInserter()) {
			id = inserter.insert(builder);
			inserter.flush();
		}
		return walk.parseCommit(id);
	}

	/**
	 * Moves the branch refName from oldTip to newTip. When it is the checked out branch, the
	 * index and working tree are first moved to newTip's tree; local changes that would be
	 * overwritten refuse the whole move.
	 */
	static @NotNull Result updateBranch(@NotNull org.eclipse.jgit.lib.Repository git, @NotNull RevWalk walk, @NotNull String refName,
			@NotNull RevCommit oldTip, @NotNull RevCommit newTip, @NotNull ActionKind kind) throws IOException {
		if (refName.equals(git.getFullBranch()) && !oldTip.getTree().equals(newTip.getTree())) {
			DirCache dirCache = git.lockDirCache();
			try {
				DirCacheCheckout checkout = new DirCacheCheckout(git, oldTip.getTree(), dirCache, newTip.getTree());
				checkout.setFailOnConflict(true);
				checkout.checkout();
			} catch (CheckoutConflictException e) {
				return Result.failed("Local changes would be overwritten: " + e.getMessage());
			} finally {
				dirCache.unlock();
			}
		}
		RefUpdate update = git.updateRef(refName);
		update.setExpectedOldObjectId(oldTip);
		update.setNewObjectId(newTip);
		update.setForceUpdate(true);
		update.setRefLogMessage("norterex: " + kind.getName(), false);
		RefUpdate.Result result = update.update(walk);
		return switch (result) {
			case NEW, FORCED, FAST_FORWARD, NO_CHANGE -> Result.ok(newTip);
			default -> Result.failed("Could not update " + refName + ": " + result);
		};
	}
}
