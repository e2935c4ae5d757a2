package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One request to the model for a commit message: the streamed reply so far, and whether it ended,
 * failed or was cancelled. Filled on a background thread, read on the user interface thread.
 */
final class ServiceCall {
  @NotNull
  private final String changesKey;
  private final StringBuilder reply = new StringBuilder();
  private volatile boolean cancelled;
  private volatile boolean done;
  @Nullable
  private volatile Exception error;

  ServiceCall(@NotNull String changesKey) {
    this.changesKey = changesKey;
  }

  /** The key of the changes this call describes. */
  @NotNull
  public String getChangesKey() {
    return this.changesKey;
  }

  public synchronized void append(@NotNull String chunk) {
    this.reply.append(chunk);
  }

  @NotNull
  public synchronized String getText() {
    return this.reply.toString();
  }

  public void cancel() {
    this.cancelled = true;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void finish(@Nullable Exception failure) {
    this.error = failure;
    this.done = true;
  }

  public boolean isDone() {
    return this.done;
  }

  /** True when the call ended with a complete reply. */
  public boolean isSuccessful() {
    return this.done && !this.cancelled && this.error == null;
  }

  @Nullable
  public Exception getError() {
    return this.error;
  }
}
