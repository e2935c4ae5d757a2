package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Sets up a walk from start commits (add) towards commits to look for (exclude, as they are
 * taken out of what is left to find); build tells whether all of them are reachable.
 */
public final class RevWalkBuilder {
  private final RevWalk walk;
  private final List<ObjectId> starts = new ArrayList<>();
  private final List<ObjectId> targets = new ArrayList<>();

  RevWalkBuilder(@NotNull RevWalk walk) {
    this.walk = walk;
  }

  public void add(@NotNull ObjectId start) {
    starts.add(start);
  }

  public void exclude(@NotNull ObjectId target) {
    targets.add(target);
  }

  public @NotNull Boolean build() throws IOException {
    for (ObjectId target : targets) {
      RevCommit targetCommit = walk.parseCommit(target);
      boolean reachable = false;
      for (ObjectId start : starts) {
        RevCommit startCommit;
        try {
          startCommit = walk.parseCommit(start);
        } catch (IncorrectObjectTypeException e) {
          continue; // a tag on a tree or blob
        }
        if (walk.isMergedInto(targetCommit, startCommit)) {
          reachable = true;
          break;
        }
      }
      if (!reachable) {
        return false;
      }
    }
    return true;
  }
}
