package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Where a commit is published: only on local branches (it may be rewritten freely), on a
 * remote-tracking branch, or only reachable from tags.
 */
enum RefType {
	LOCAL("local"), REMOTE("remote"), TAG("tag");

	private final String label;

	RefType(String label) {
		this.label = label;
	}

	@NotNull String getLabel() {
		return label;
	}

	/**
	 * The type of every commit reachable from a branch, remote-tracking branch, tag or HEAD.
	 * A commit on any remote-tracking branch is REMOTE, else one on a local branch or HEAD is
	 * LOCAL, else TAG.
	 */
	static @NotNull Map<ObjectId, RefType> classify(@NotNull org.eclipse.jgit.lib.Repository repository) throws IOException {
		Map<ObjectId, RefType> types = new HashMap<>();
		try (RevWalk walk = new RevWalk(repository)) {
			RevFlag remote = walk.newFlag("remote");
			RevFlag local = walk.newFlag("local");
			RevFlag tag = walk.newFlag("tag");
			walk.carry(remote);
			walk.carry(local);
			walk.carry(tag);
			walk.sort(RevSort.TOPO);
			for (org.eclipse.jgit.lib.Ref ref : repository.getRefDatabase().getRefs()) {
				String name = ref.getName();
				RevFlag flag = name.startsWith(Constants.R_REMOTES) ? remote
						: name.startsWith(Constants.R_TAGS) ? tag
						: name.startsWith(Constants.R_HEADS) || name.equals(Constants.HEAD) ? local : null;
				if (flag != null && ref.getObjectId() != null) {
					RevObject object = walk.peel(walk.parseAny(ref.getObjectId()));
					if (object instanceof RevCommit commit) {
						commit.add(flag);
						walk.markStart(commit);
					}
				}
			}
			for (RevCommit commit : walk) {
				types.put(commit.copy(), commit.has(remote) ? REMOTE : commit.has(local) ? LOCAL : TAG);
			}
		}
		return types;
	}
}
