/*
 * Keeps, per annotation entry, the notes read from its notes ref, and finds one by commit, by
 * diff-hash header or by essence. prepare must run first and replaces everything read before;
 * until then, or for an entry it was not given, each find returns null. All public instance
 * methods synchronize on the store, so a prepare and a find do not interleave.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.notes.NoteMap;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The notes already written for each annotation entry, read from the entry's notes ref.
 */
public final class NoteStore {
  private final Map<String, List<NoteInfo>> notesBySpec = new HashMap<>();

  /**
   * Reads the notes of the given entries' refs; entries without a ref get none.
   */
  public synchronized void prepare(@NotNull List<AnnotationSpec> specs, @NotNull CommitLookup lookup) throws GitException {
    // Clearing first means entries left out of this call lose the notes read for them earlier.
    notesBySpec.clear();
    for (AnnotationSpec spec : specs) {
      List<NoteInfo> notes = new ArrayList<>();
      NoteRef ref = spec.notesRef();
      if (ref != null) {
        try {
          NoteMap map = NoteFilter.readNotes(lookup, ref);
          for (Note note : map) {
            String body = new String(lookup.repository().open(note.getData()).getBytes(), StandardCharsets.UTF_8);
            ObjectId commitId = ObjectId.of(note);
            NoteEssence essence;
            try {
              // When the commit can't be parsed, the note gets no essence: findByEssence never
              // returns it, but findByCommit and findByHash still can.
              essence = essenceOf(commitId, lookup, spec);
            } catch (GitException e) {
              essence = null; // a note on a commit that is gone
            }
            // The diff hash is the note's diff-hash header as NoteBody.parse reads it; a note
            // without headers gets null.
            notes.add(new NoteInfo(commitId, body, NoteBody.parse(body).header("diff-hash"), essence));
          }
        } catch (IOException e) {
          throw new GitException(e);
        }
      }
      // Entries without a ref still get an empty list.
      notesBySpec.put(spec.id(), notes);
    }
  }

  public synchronized @Nullable NoteInfo findByCommit(@NotNull AnnotationSpec spec, @NotNull ObjectId commitId) {
    return find(spec, note -> note.commit().equals(commitId));
  }

  public synchronized @Nullable NoteInfo findByHash(@NotNull AnnotationSpec spec, @NotNull String diffHash) {
    // An empty hash matches nothing, so a note whose diff-hash header is present but empty is
    // never found this way.
    return diffHash.isEmpty() ? null : find(spec, note -> diffHash.equals(note.diffHash()));
  }

  public synchronized @Nullable NoteInfo findByEssence(@NotNull AnnotationSpec spec, @NotNull NoteEssence essence) {
    return find(spec, note -> essence.equals(note.essence()));
  }

  private @Nullable NoteInfo find(@NotNull AnnotationSpec spec, @NotNull java.util.function.Predicate<NoteInfo> test) {
    // The first match in the note map's order wins; an unknown entry id gives an empty list and so
    // null.
    for (NoteInfo note : notesBySpec.getOrDefault(spec.id(), List.of())) {
      if (test.test(note)) {
        return note;
      }
    }
    return null;
  }

  /**
   * The commit's tree and its first parent's tree: what its diff is made of.
   */
  public static @NotNull NoteEssence essenceOf(@NotNull ObjectId commitId, @NotNull CommitLookup lookup, @NotNull AnnotationSpec spec) throws GitException {
    try {
      RevCommit commit = lookup.parse(commitId);
      ObjectId baseTree = null;
      // A root commit has no parent, so baseTree stays null; for a merge only the first parent
      // counts, e.g. two merges with the same tree and the same first parent's tree give equal
      // essences.
      if (commit.getParentCount() > 0) {
        baseTree = ObjectId.of(lookup.walk().parseCommit(commit.getParent(0)).getTree());
      }
      return new NoteEssence(ObjectId.of(commit.getTree()), baseTree);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }
}
