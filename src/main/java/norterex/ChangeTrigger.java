package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates when the changes it watches (staged, unstaged and untracked files) change. A change
 * seen while the message holds text waits until the user acts on an empty message.
 */
class ChangeTrigger extends GenerationTrigger {
  private boolean pending;

  public ChangeTrigger(@NotNull ConfigStore config) {
    super("change", "Submit on Change", "ai.commitMessageGeneration.change", config);
  }

  @Override
  public boolean onStatusChanged(@Nullable RepositoryStatus status, @Nullable FileStatus changes, @Nullable ComposeResult messageModel) {
    final FileStatus previous = this.lastFileStatus;
    super.onStatusChanged(status, changes, messageModel);
    if (changes == null || changes.isEmpty() || previous == null || changes.sameChanges(previous)) {
      return false;
    }
    if (messageModel != null && !messageModel.isMessageEmpty()) {
      this.pending = true;
      return false;
    }
    this.pending = false;
    return this.isAvailable();
  }

  @Override
  public boolean shouldFire(@NotNull CommitContext context, boolean programmatic) {
    final boolean fire = this.pending && !programmatic && context.getMessageArea().getText().isEmpty();
    if (fire) {
      this.pending = false;
    }
    return fire && this.isAvailable();
  }
}
