package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Walks from HEAD and picks the wanted commits, newest first; each one found is taken out of the
 * set, and the walk stops when none is left.
 */
public final class CommitVisitor implements CommitWalk.Query<List<ObjectId>> {
  private static final int MAX_COMMITS = 10_000;

  private final Set<ObjectId> remaining;

  public CommitVisitor(@NotNull Set<ObjectId> remaining) {
    this.remaining = remaining;
  }

  @Override
  public List<ObjectId> run(@NotNull CommitWalk.Context ctx) throws IOException {
    List<ObjectId> found = new ArrayList<>();
    ObjectId head = ctx.head();
    if (head == null || remaining.isEmpty()) {
      return found;
    }
    RevWalk walk = ctx.walk;
    walk.markStart(walk.parseCommit(head));
    int visited = 0;
    for (RevCommit commit : walk) {
      if (remaining.remove(commit)) {
        found.add(ObjectId.of(commit));
        if (remaining.isEmpty()) {
          break;
        }
      }
      if (++visited >= MAX_COMMITS) {
        break;
      }
    }
    return found;
  }
}
