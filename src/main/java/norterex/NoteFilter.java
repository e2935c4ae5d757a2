/*
 * Decides which notes refs count and tells, for a ref and a commit, whether a note exists there,
 * reading each ref's note map only when first asked. A filter from forRef has no lookup, so its
 * hasNote always returns false and it only answers accepts, which NoteRefSnapshot.select calls; a
 * filter from of can read notes. Maps stay cached per ref name for the filter's lifetime, so notes
 * written after a ref's first read are not seen by the same filter.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.notes.NoteMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set of notes refs: selects them from a snapshot and, given a CommitLookup, tells which commits
 * have a note under one of them.
 */
public final class NoteFilter {
  private final Set<String> refNames;
  private final @Nullable CommitLookup lookup;
  /**
   * Note maps already read, keyed by ref name; hasNote fills it and nothing clears it.
   */
  private final Map<String, NoteMap> maps = new HashMap<>();

  private NoteFilter(@NotNull Set<String> refNames, @Nullable CommitLookup lookup) {
    this.refNames = refNames;
    this.lookup = lookup;
  }

  public static @NotNull NoteFilter forRef(@NotNull NoteRef ref) {
    return new NoteFilter(Set.of(ref.name()), null);
  }

  public static @NotNull NoteFilter of(@NotNull CommitLookup lookup, @NotNull Set<String> refNames) {
    return new NoteFilter(refNames, lookup);
  }

  boolean accepts(@NotNull String refName) {
    return refNames.contains(refName);
  }

  public boolean hasNote(@NotNull NoteRef ref, @NotNull ObjectId commitId) throws GitException {
    if (lookup == null || !accepts(ref.name())) {
      return false;
    }
    try {
      NoteMap map = maps.get(ref.name());
      if (map == null) {
        map = readNotes(lookup, ref);
        maps.put(ref.name(), map);
      }
      return map.contains(commitId);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  static @NotNull NoteMap readNotes(@NotNull CommitLookup lookup, @NotNull NoteRef ref) throws IOException {
    Ref notesRef = lookup.repository().exactRef(ref.name());
    // A missing ref, or one without an object id, reads as an empty note map rather than an error.
    if (notesRef == null || notesRef.getObjectId() == null) {
      return NoteMap.newEmptyMap();
    }
    // The ref's commit is parsed with the lookup's walk and read as a note map; NoteStore.prepare
    // reads notes through this too.
    return NoteMap.read(lookup.walk().getObjectReader(), lookup.walk().parseCommit(notesRef.getObjectId()));
  }
}
