package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a commit message generation by itself. Each trigger is switched on or off by the user
 * (stored under its key, off when nothing is stored) and sees every status update.
 */
abstract class GenerationTrigger {
  @NotNull
  public final String id;
  @NotNull
  private final String label;
  @NotNull
  private final String configKey;
  @NotNull
  private final ConfigStore config;
  @Nullable
  protected FileStatus lastFileStatus;

  protected GenerationTrigger(@NotNull String id, @NotNull String label, @NotNull String configKey, @NotNull ConfigStore config) {
    this.id = id;
    this.label = label;
    this.configKey = configKey;
    this.config = config;
  }

  /** Records the status; returns true when a generation should start right now. */
  public boolean onStatusChanged(@Nullable RepositoryStatus status, @Nullable FileStatus changes, @Nullable ComposeResult messageModel) {
    this.lastFileStatus = changes;
    return false;
  }

  /** Asked when the user acts on the message; returns true when a generation should start. */
  public boolean shouldFire(@NotNull CommitContext context, boolean programmatic) {
    return false;
  }

  public boolean isEnabled() {
    return Boolean.parseBoolean(this.config.getString(this.configKey, null));
  }

  public void setEnabled(boolean enabled) {
    this.config.setString(this.configKey, String.valueOf(enabled));
  }

  protected boolean isAvailable() {
    return this.isEnabled();
  }

  /** The drop-down's check item that switches this trigger on and off. */
  @Nullable
  public UiAction createToggleAction() {
    final UiAction action = new UiAction(this.label) {
      @Override
      protected void perform() {
        GenerationTrigger.this.setEnabled(!GenerationTrigger.this.isEnabled());
        this.setChecked(GenerationTrigger.this.isEnabled());
      }
    };
    action.setCheckable(true);
    action.setChecked(this.isEnabled());
    return action;
  }
}
