/*
 * Runs one model request for a commit note as a Runnable. run builds a text request from the
 * spec's prompt, the commit message and the diff, sends it through the context's endpoint, and
 * stores either the stripped reply or an error text in outcome. Callers read outcome once run has
 * finished; its two fields are volatile so a thread other than the runner sees them.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the configured model for one annotation: sends the entry's prompt with the commit's message
 * and diff, and keeps the reply (or the error) in its outcome.
 */
public final class PendingAnnotation implements Runnable {
  final NoteKey key;
  final NoteEssence essence;
  final String commitMessage;
  private final String diff;
  final String hash;
  final @Nullable ObjectId parent;
  final AnnotationSpec spec;
  private final ChatTransport client;
  private final AnnotatorContext context;
  final String prefix;
  /**
   * Filled by run: a run sets at most one of message and error, and the other stays null.
   */
  final Outcome outcome = new Outcome();

  public PendingAnnotation(@NotNull NoteKey key, @NotNull NoteEssence essence, @NotNull String commitMessage, @NotNull String diff,
                           @NotNull String hash, @Nullable ObjectId parent, @NotNull AnnotationSpec spec, @NotNull ChatTransport client,
                           @NotNull AnnotatorContext context, @NotNull String prefix) {
    this.key = key;
    this.essence = essence;
    this.commitMessage = commitMessage;
    this.diff = diff;
    this.hash = hash;
    this.parent = parent;
    this.spec = spec;
    this.client = client;
    this.context = context;
    this.prefix = prefix;
  }

  @Override
  public void run() {
    try {
      ModelEndpoint endpoint = context.endpoint();
      if (endpoint == null) {
        outcome.error = "No AI model is set up.";
        return;
      }
      String prompt = String.valueOf(spec.prompt());
      // In PAIR mode with a known parent, the prompt is extended with the compared range, from the
      // parent to the note's commit.
      if (spec.diffMode() == DiffMode.PAIR && parent != null) {
        prompt += " (" + CommitShortId.of(parent) + "..." + CommitShortId.of((ObjectId) key.commit) + ")";
      }
      String request = prompt + "\n\nCommit message:\n" + commitMessage + "\n\nDiff:\n" + diff + "\n";
      StringBuilder reply = new StringBuilder();
      endpoint.connect(new ConnectionOptions(null, "commit-annotation"), client).send(request, reply::append);
      outcome.message = reply.toString().strip();
    } catch (IOException | CancelException | RuntimeException e) {
      CommitAnnotator.LOG.warn(prefix + "failed: " + e);
      outcome.error = prefix + e.getMessage();
    }
  }

  static final class Outcome {
    volatile @Nullable String message;
    volatile @Nullable String error;
  }
}
