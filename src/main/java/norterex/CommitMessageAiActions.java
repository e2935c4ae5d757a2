/*
 * Toolbar action with a drop-down menu that generates AI commit messages by delegating to a
 * CommitMessageComposer. The composer gets readConcurrency as its source of the concurrency mode
 * and applyState as its callback for image, tooltip, enabled and busy state. Two generation
 * triggers are kept in order: resolveMessage lets each see the new status and result,
 * applyTriggers asks each whether to fire, and in both the first positive one starts generation.
 * runSilently sets a flag that applyTriggers hands to the triggers as programmatic.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMessageAiActions extends UiAction implements DropDownProvider, StatusDecoration {
  private final CommitContext context;
  private final Consumer menuContributor;
  @NotNull
  final ConfigStore config;
  private final CommitMessageComposer composer;
  @NotNull
  private final List<GenerationTrigger> triggers = new ArrayList<>();
  private boolean busy;
  /**
   * True only while runSilently's action runs; passed to shouldFire as the programmatic flag.
   */
  private boolean suppressing;
  /**
   * Set through setSetupHandler and run by SetupRunAction.
   */
  Runnable onSetupRequested;

  public CommitMessageAiActions(@NotNull CommitContext context, @NotNull final Consumer menuContributor, @NotNull AiConfigLoader configLoader, final PromptProvider promptProvider, @NotNull AiServiceFactory aiServiceFactory, @NotNull final LafSettings lafConfig, @NotNull CommandRunner commandRunner, @NotNull WindowContext notifier) {
    this.context = context;
    this.menuContributor = menuContributor;
    this.config = lafConfig.getConfig();
    this.composer = new CommitMessageComposer(context, configLoader, this::readConcurrency, this::applyState, promptProvider, aiServiceFactory, lafConfig, commandRunner, new ComposeSetupNotice(this, notifier), notifier);
    this.triggers.add(new ChangeTrigger(this.config));
    this.triggers.add(new FocusSubmitTrigger(this.config));
  }

  @Override
  protected void perform() {
    this.composer.generate();
  }

  @Override
  public void fillMenu(@NotNull final ActionMenu menu) {
    // Order of entries: the composer's items, the concurrency submenu, one toggle per trigger,
    // then the contributor's entries, each block split by separators.
    this.composer.addMenuItems(menu);
    menu.addSeparator();
    final ActionMenu concurrencyMenu = menu.createSubMenu("On Manual Intervention");
    // A new group is made on every fill; the three items take their checked state from the stored
    // config, not from earlier menus.
    final RadioGroup concurrencyGroup = new RadioGroup();
    concurrencyMenu.addAction(this.createConcurrencyItem("Continue with Description", ConcurrencyMode.DESCRIPTION, concurrencyGroup));
    concurrencyMenu.addAction(this.createConcurrencyItem("Continue in Background", ConcurrencyMode.BACKGROUND, concurrencyGroup));
    concurrencyMenu.addAction(this.createConcurrencyItem("Stop", ConcurrencyMode.NONE, concurrencyGroup));
    menu.addSubMenu(concurrencyMenu);
    menu.addSeparator();
    // Triggers whose createToggleAction returns null get no menu entry.
    for (final GenerationTrigger trigger : this.triggers) {
      final UiAction action = trigger.createToggleAction();
      if (action == null) {
        continue;
      }
      menu.addAction(action);
    }
    menu.addSeparator();
    this.menuContributor.accept(menu);
    this.composer.setMessage(null);
  }

  @Override
  public void paintOverlay(final int x, final int y, final int width, final int height, final int imageWidth, final int imageHeight, final GC gc, final Display display) {
  }

  @Override
  @Nullable
  public String getOverlayText() {
    return null;
  }

  @Override
  public boolean hasDropDown() {
    return true;
  }

  @Override
  public void setSetupHandler(final Runnable onSetupRequested) {
    this.onSetupRequested = onSetupRequested;
  }

  @Override
  public boolean isBusy() {
    return this.busy;
  }

  @Nullable
  public GeneratedMessage resolveMessage(@NotNull final CommitState commit, @Nullable final ServiceCall serviceCall, @NotNull final MessageStore messageStore, @NotNull final String storePrefix) {
    UiThread.ensure();
    final ComposeResult result = this.composer.resolve(commit, serviceCall, messageStore, storePrefix);
    final RepositoryStatus status = commit.getRepositoryStatus();
    final FileStatus fileStatus = commit.getFileStatus();
    for (final GenerationTrigger trigger : this.triggers) {
      if (trigger.onStatusChanged(status, fileStatus, result)) {
        this.composer.triggerGeneration(trigger.id, false);
        break;
      }
    }
    return result != null ? result.getMessage() : null;
  }

  /**
   * Asks each trigger in order whether to fire, passing the current suppressing flag; only the
   * first that says yes starts generation.
   */
  public void applyTriggers() {
    UiThread.ensure();
    for (final GenerationTrigger trigger : this.triggers) {
      if (trigger.shouldFire(this.context, this.suppressing)) {
        this.composer.triggerGeneration(trigger.id, false);
        break;
      }
    }
  }

  // While the action runs, triggers treat changes as programmatic.
  public void runSilently(@NotNull final Runnable action) {
    this.suppressing = true;
    try {
      action.run();
    }
    finally {
      this.suppressing = false;
    }
  }

  /**
   * Adds one key per enabled trigger; for example base "x." and the focus trigger give
   * "x.trigger.enabled.message-focus". Disabled triggers add nothing.
   */
  public void saveTriggerSettings(@NotNull final MessageStore messageStore, @NotNull final String messageKeyBase) {
    for (final GenerationTrigger trigger : this.triggers) {
      if (!trigger.isEnabled()) {
        continue;
      }
      messageStore.addEntry(messageKeyBase + "trigger.enabled." + trigger.id);
    }
  }

  public void setAutoGenerate(final boolean autoGenerate) {
    UiThread.ensure();
    this.composer.enableAutoGenerate(autoGenerate);
  }

  public void setMessageText(@Nullable final String comment) {
    UiThread.ensure();
    this.composer.setMessage(comment);
  }

  public UiAction createSetupAction() {
    return new SetupRunAction(this);
  }

  @NotNull
  private UiAction createConcurrencyItem(@NotNull final String label, @NotNull final ConcurrencyMode mode, @NotNull final RadioGroup group) {
    return new BackgroundConcurrencyAction(this, label, group, mode);
  }

  final ConcurrencyMode readConcurrency() {
    // A missing config value reaches parse as null, with BACKGROUND given as the fallback mode.
    return ConcurrencyMode.parse(this.config.getString("ai.commitMessageGeneration.concurrency", null), ConcurrencyMode.BACKGROUND);
  }

  /**
   * Image, tooltip and enabled state are refreshed on every call, but a change event fires only
   * when busy flips, so repeated busy or idle reports notify no listener.
   */
  private void applyState(@NotNull final Image image, @Nullable final String comment, final boolean busy, final boolean enabled) {
    UiThread.ensure();
    this.setImage(image);
    this.setTooltip(comment);
    this.setEnabled(enabled);
    this.update();
    if (this.busy == busy) {
      return;
    }
    this.busy = busy;
    this.fireChanged();
  }
}
