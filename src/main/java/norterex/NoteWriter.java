package norterex;

import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Writes Git notes with JGit (like git notes add).
 */
public final class NoteWriter {
  private final Repository repository;

  NoteWriter(@NotNull Repository repository) {
    this.repository = repository;
  }

  /**
   * Writes the note on the commit. A note already there is replaced when addDuplicate is set and
   * kept otherwise.
   */
  public void write(@NotNull NoteRef ref, @NotNull ObjectId commitId, @NotNull String text, boolean addDuplicate,
                    @NotNull NoteWriteMode mode) throws GitException {
    try (RevWalk walk = new RevWalk(repository)) {
      RevObject commit = walk.parseAny(commitId);
      Git git = Git.wrap(repository);
      Note existing = git.notesShow().setNotesRef(ref.name()).setObjectId(commit).call();
      if (existing != null && !addDuplicate) {
        return;
      }
      git.notesAdd().setNotesRef(ref.name()).setObjectId(commit).setMessage(text).call();
    } catch (IOException | GitAPIException e) {
      throw new GitException(e);
    }
  }

  /**
   * Removes all notes under the ref (deletes the ref).
   */
  void dropAll(@NotNull NoteRef ref) throws GitException {
    try {
      if (repository.exactRef(ref.name()) == null) {
        return;
      }
      RefUpdate update = repository.updateRef(ref.name());
      update.setForceUpdate(true);
      RefUpdate.Result result = update.delete();
      if (result != RefUpdate.Result.FORCED && result != RefUpdate.Result.FAST_FORWARD && result != RefUpdate.Result.NO_CHANGE) {
        throw new GitException("Can't delete " + ref + ": " + result);
      }
    } catch (IOException e) {
      throw new GitException(e);
    }
  }
}
