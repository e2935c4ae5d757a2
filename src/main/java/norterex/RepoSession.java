package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git work on the open repository through JGit, for the length of one step.
 */
public final class RepoSession implements AutoCloseable {
  private final Repository repository;
  private final RepoContext repoContext;

  RepoSession(@NotNull Repository repository, @NotNull Preferences settings) {
    this.repository = repository;
    this.repoContext = new RepoContext(new CommitLookup(repository), settings);
  }

  public @NotNull RepoContext repoContext() {
    return repoContext;
  }

  public @NotNull Diffs diffs() {
    return new Diffs();
  }

  public @NotNull NoteWriter noteWriter() {
    return new NoteWriter(repository);
  }

  @Override
  public void close() {
    repoContext.lookup().close();
  }

  public final class Diffs {
    /**
     * The unified diff from the base (no base: the empty tree) to the commit, cut off after maxBytes.
     */
    public byte @NotNull [] diff(@NotNull ObjectId commitId, @Nullable ObjectId baseId, int maxBytes, @Nullable Integer contextLines) throws GitException {
      ByteArrayOutputStream out = new ByteArrayOutputStream() {
        @Override
        public synchronized void write(byte @NotNull [] b, int off, int len) {
          super.write(b, off, Math.min(len, maxBytes - count));
          if (count >= maxBytes) {
            throw new LimitReached();
          }
        }

        @Override
        public synchronized void write(int b) {
          write(new byte[]{(byte) b}, 0, 1);
        }
      };
      try (DiffFormatter formatter = new DiffFormatter(out)) {
        formatter.setRepository(repository);
        if (contextLines != null) {
          formatter.setContext(contextLines);
        }
        formatter.format(baseId, commitId);
        formatter.flush();
      } catch (LimitReached ignored) {
        // the diff is longer than maxBytes: what was written so far is enough to tell
      } catch (IOException e) {
        throw new GitException(e);
      }
      return out.toByteArray();
    }
  }

  private static final class LimitReached extends RuntimeException {
    LimitReached() {
      super(null, null, false, false);
    }
  }
}
