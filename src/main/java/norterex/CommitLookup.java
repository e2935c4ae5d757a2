/*
 * Reads commits from one repository through a single RevWalk that the instance owns. get parses an
 * id and converts the result into the Commit record, and close releases the walk, so callers
 * should close it when done.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Reads commits of one repository (through one JGit RevWalk, so repeated reads are cheap).
 */
public final class CommitLookup implements AutoCloseable {
  private final Repository repository;
  private final RevWalk walk;

  public CommitLookup(@NotNull Repository repository) {
    this.repository = repository;
    this.walk = new RevWalk(repository);
  }

  public @NotNull Commit get(@NotNull ObjectId id) throws GitException {
    return toCommit(parse(id));
  }

  /**
   * An IOException from the walk is rethrown wrapped in GitException, so callers handle one
   * exception type.
   */
  @NotNull RevCommit parse(@NotNull ObjectId id) throws GitException {
    try {
      return walk.parseCommit(id);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  @NotNull Repository repository() {
    return repository;
  }

  @NotNull RevWalk walk() {
    return walk;
  }

  static @NotNull Commit toCommit(@NotNull RevCommit commit) {
    List<ObjectId> parents = new ArrayList<>();
    for (RevCommit parent : commit.getParents()) {
      parents.add(ObjectId.of(parent));
    }
    // The date is the committer's time, not the author's; parents keep JGit's order, first parent
    // first.
    return new Commit(ObjectId.of(commit), commit.getFullMessage(), parents, java.util.Date.from(commit.getCommitterIdent().getWhenAsInstant()));
  }

  @Override
  public void close() {
    walk.close();
  }
}
