/*
 * Drops all notes of each notes ref named by the repository's annotation settings in one session,
 * then refreshes the view; a Git failure shows an error dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the notes of all configured notes refs, then refreshes the view.
 */
public final class DropAllNotesAction {
  private final CommitAnnotator annotator;
  final String title;

  public DropAllNotesAction(@NotNull CommitAnnotator annotator, @NotNull String title) {
    this.annotator = annotator;
    this.title = title;
  }

  public void run() {
    RepoState state = annotator.repoState;
    // Without repository state there are no preferences, so nothing is dropped or refreshed.
    if (state == null) {
      return;
    }
    Preferences prefs = state.preferences();
    try (RepoSession session = annotator.context.openSession(prefs)) {
      RepoContext repo = session.repoContext();
      for (String ref : AnnotationConfigSet.fromSettings(repo.settings(), repo.gitConfig()).refNames()) {
        session.noteWriter().dropAll(new NoteRef(ref));
      }
    } catch (GitException e) {
      ErrorDialogs.show("sgAiCommitAnnotatorError", "Drop All Notes", "Failed to drop the notes.", e.getMessage(), false,
                        annotator.context.window(), new DialogFlag[0]);
    }
    // Runs after a GitException too, so notes dropped before it show as gone.
    annotator.refresher.refresh(prefs);
  }
}
