/*
 * Runs read-only queries over one repository, starting from a HEAD id fixed when the object is
 * built. Each call to query opens its own RevWalk, hands the query a Context bound to it, and
 * closes the walk when the query returns; IOExceptions come back as GitException. Context is an
 * inner class, so head() and refs() read the enclosing walk's fields.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits of the open repository, walked from HEAD; a query runs on a fresh JGit RevWalk.
 */
public final class CommitWalk {
  private final Repository repository;
  private final @Nullable ObjectId headId;

  public CommitWalk(@NotNull Repository repository, @Nullable ObjectId headId) {
    this.repository = repository;
    this.headId = headId;
  }

  /**
   * Compares by identity, so another Repository object for the same directory does not match.
   */
  boolean isOf(@NotNull Repository other) {
    return repository == other;
  }

  public <T> T query(@NotNull Query<T> query) throws GitException {
    // The walk is closed once run returns, so a Context or RevWalkBuilder kept past the query
    // refers to a closed walk.
    try (RevWalk walk = new RevWalk(repository)) {
      return query.run(new Context(walk));
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  @FunctionalInterface
  public interface Query<T> {
    T run(@NotNull Context ctx) throws GitException, IOException;
  }

  public final class Context {
    final RevWalk walk;

    private Context(@NotNull RevWalk walk) {
      this.walk = walk;
    }

    public @Nullable ObjectId head() {
      return headId;
    }

    public @NotNull RevWalkBuilder builder() {
      return new RevWalkBuilder(walk);
    }

    /**
     * The commits the branches, remote branches, tags and HEAD point to.
     */
    public @NotNull Refs refs() throws IOException {
      List<ObjectId> tips = new ArrayList<>();
      for (Ref ref : repository.getRefDatabase().getRefsByPrefix("refs/heads/", "refs/remotes/", "refs/tags/")) {
        Ref peeled = repository.getRefDatabase().peel(ref);
        // Annotated tags yield the commit they point to; other refs keep their own id.
        org.eclipse.jgit.lib.ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
        if (id != null) {
          tips.add(ObjectId.of(id));
        }
      }
      Ref head = repository.exactRef("HEAD");
      if (head != null && head.getObjectId() != null) {
        // HEAD is added even when a branch already points to the same commit, so the list can hold
        // duplicates.
        tips.add(ObjectId.of(head.getObjectId()));
      }
      return new Refs(tips);
    }
  }

  public record Refs(@NotNull List<ObjectId> tips) {
  }
}
