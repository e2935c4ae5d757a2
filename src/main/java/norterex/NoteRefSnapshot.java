package norterex;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * The notes refs of a repository (refs/notes/*) and the commits they pointed to at one moment.
 */
public final class NoteRefSnapshot {
  public static final NoteRefSnapshot EMPTY = new NoteRefSnapshot(Map.of());

  private final Map<String, ObjectId> refs;

  private NoteRefSnapshot(@NotNull Map<String, ObjectId> refs) {
    this.refs = refs;
  }

  public static @NotNull NoteRefSnapshot read(@NotNull Repository repository) throws GitException {
    Map<String, ObjectId> refs = new TreeMap<>();
    try {
      for (Ref ref : repository.getRefDatabase().getRefsByPrefix("refs/notes/")) {
        if (ref.getObjectId() != null) {
          refs.put(ref.getName(), ObjectId.of(ref.getObjectId()));
        }
      }
    } catch (IOException e) {
      throw new GitException(e);
    }
    return new NoteRefSnapshot(refs);
  }

  /**
   * The refs the filter lets through, with their commits; compare results with equals.
   */
  public @NotNull Map<String, ObjectId> select(@NotNull NoteFilter filter) {
    Map<String, ObjectId> selected = new TreeMap<>();
    refs.forEach((name, id) -> {
      if (filter.accepts(name)) {
        selected.put(name, id);
      }
    });
    return selected;
  }
}
