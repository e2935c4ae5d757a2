package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A step of the annotator on its queue; a failure is logged and reported through the annotator's context.
 */
public final class UiPostTask implements Runnable {
  private final CommitAnnotator annotator;
  private final UiTask task;

  public UiPostTask(@NotNull CommitAnnotator annotator, @NotNull UiTask task) {
    this.annotator = annotator;
    this.task = task;
  }

  @Override
  public void run() {
    try {
      task.run();
    } catch (IOException | RuntimeException e) {
      CommitAnnotator.LOG.warn("Annotation failed: " + e);
      annotator.context.reportError(String.valueOf(e.getMessage()), annotator);
    }
  }
}
