/*
 * Trigger that fires at most once after the working tree changes. onStatusChanged never asks for
 * generation itself; it marks a pending submit when the staged, unstaged or untracked sets differ
 * from the previous status, and shouldFire later consumes that mark.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FocusSubmitTrigger extends GenerationTrigger {
  private boolean pendingSubmit;

  public FocusSubmitTrigger(@NotNull final ConfigStore config) {
    super("message-focus", "Submit on Focus", "ai.commitMessageGeneration.focus", config);
  }

  @Override
  public boolean onStatusChanged(@Nullable final RepositoryStatus status, @Nullable final FileStatus changes, @Nullable final ComposeResult messageModel) {
    // Captured before the superclass call, so the comparison uses the status from before this
    // update.
    final FileStatus previous = this.lastFileStatus;
    super.onStatusChanged(status, changes, messageModel);
    // OR-ed in, so a pending submit survives later unchanged statuses until shouldFire clears it.
    this.pendingSubmit |= hasRelevantChange(changes, previous);
    return false;
  }

  // Fires only once after a relevant change, and only if the user focused an empty message.
  @Override
  public boolean shouldFire(@NotNull final CommitContext context, final boolean programmatic) {
    final boolean submit = this.pendingSubmit && !programmatic && context.getMessageArea().getText().isEmpty();
    // Cleared on every call, even when not firing, so a programmatic or non-empty-message check
    // also uses up the pending change.
    this.pendingSubmit = false;
    return submit && this.isAvailable();
  }

  /**
   * A clean status gives false; the first dirty status with no previous one gives true; after
   * that, true only when one of the three sets differs.
   */
  private static boolean hasRelevantChange(@Nullable final FileStatus currentStatus, @Nullable final FileStatus previousStatus) {
    if (currentStatus == null) {
      return false;
    }
    final Set staged = currentStatus.getStaged();
    final Set unstaged = currentStatus.getUnstaged();
    final Set untracked = currentStatus.getUntracked();
    if (unstaged.isEmpty() && staged.isEmpty() && untracked.isEmpty()) {
      return false;
    }
    if (previousStatus == null) {
      return true;
    }
    return !staged.equals(previousStatus.getStaged()) || !unstaged.equals(previousStatus.getUnstaged()) || !untracked.equals(previousStatus.getUntracked());
  }
}
