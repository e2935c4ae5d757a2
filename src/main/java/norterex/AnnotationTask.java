package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The on-demand annotation of the selected commits with one entry (an item of the log's context menu).
 */
public final class AnnotationTask {
  private final CommitAnnotator annotator;
  final String title;
  private final AnnotationSpec spec;
  private final List<Commit> commits;
  private final AnnotationRequest request;
  private final RepoState repoState;

  public AnnotationTask(@NotNull CommitAnnotator annotator, @NotNull String title, @NotNull AnnotationSpec spec, boolean background,
                        @NotNull List<Commit> commits, boolean ensurePair, @NotNull AnnotationRequest request, @NotNull RepoState repoState,
                        @NotNull Preferences preferences) {
    this.annotator = annotator;
    this.title = title;
    this.spec = spec;
    this.commits = List.copyOf(commits);
    this.request = request;
    this.repoState = repoState;
  }

  /**
   * Runs on the UI thread: an invalid entry is reported, a valid one annotates in the background.
   */
  public void run() {
    if (CommitAnnotator.validateConfig(spec, annotator.context.window())) {
      annotator.annotateInBackground(spec, commits, request, repoState);
    }
  }
}
