/*
 * Runs a generation from the button or a trigger on the user interface thread, reads the diff on a
 * CommandRunner thread, and posts each streamed chunk back to onProgress and the end to
 * onFinished. onFinished then writes, appends or only announces the reply. The call field is the
 * shared token: each callback compares its call with it by identity, so a stopped or replaced call
 * changes nothing. Every state change ends in updateState, which pushes image, tooltip, busy and
 * enabled flags to the listener.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the commit message with the configured AI provider: reads the diff of the repository's changes,
 * prompts the model with it and streams the reply into the message area. While it runs, an edit by the
 * user is handled as the stored concurrency mode says.
 */
final class CommitMessageComposer {
  /** Receives the button's image, tooltip, busy and enabled state. */
  interface StateListener {
    void apply(@NotNull Image image, @Nullable String comment, boolean busy, boolean enabled);
  }

  private final CommitContext context;
  private final AiConfigLoader configLoader;
  private final Supplier<ConcurrencyMode> concurrency;
  private final StateListener stateListener;
  private final PromptProvider promptProvider;
  private final AiServiceFactory aiServiceFactory;
  private final LafSettings laf;
  private final CommandRunner commandRunner;
  private final Runnable setupNotice;
  private final WindowContext window;

  /**
   * The running generation, or null when idle; compared by identity to drop callbacks of stopped
   * or superseded calls.
   */
  @Nullable
  private ServiceCall call;
  /**
   * The repository the running call started for; isStale compares it by identity with the
   * context's current one.
   */
  @Nullable
  private Repository callRepository;
  /**
   * The concurrency mode recorded at the user's first edit during a run; null means no edit yet,
   * so progress still overwrites the area.
   */
  @Nullable
  private ConcurrencyMode intervention;
  /**
   * The commit state from the last resolve; start takes its changes key, or an empty key before
   * any resolve.
   */
  @Nullable
  private CommitState state;
  @Nullable
  private GeneratedMessage lastGenerated;
  /**
   * Overrides the default tooltip until set back to null; start clears it.
   */
  @Nullable
  private String statusMessage;
  private boolean autoGenerate = true;
  /**
   * True only while write sets the text, so onEdited can tell the composer's own edits from the
   * user's.
   */
  private boolean writing;

  CommitMessageComposer(@NotNull CommitContext context, @NotNull AiConfigLoader configLoader, @NotNull Supplier<ConcurrencyMode> concurrency, @NotNull StateListener stateListener,
                        @NotNull PromptProvider promptProvider, @NotNull AiServiceFactory aiServiceFactory, @NotNull LafSettings laf, @NotNull CommandRunner commandRunner,
                        @NotNull Runnable setupNotice, @NotNull WindowContext window) {
    this.context = context;
    this.configLoader = configLoader;
    this.concurrency = concurrency;
    this.stateListener = stateListener;
    this.promptProvider = promptProvider;
    this.aiServiceFactory = aiServiceFactory;
    this.laf = laf;
    this.commandRunner = commandRunner;
    this.setupNotice = setupNotice;
    this.window = window;
    // Every change of the area, the composer's own writes included, reaches onEdited; the writing
    // flag filters the latter.
    context.getMessageArea().addModifyListener(e -> this.onEdited());
    this.updateState();
  }

  /** The button: sets up a provider when none is configured, stops a running generation, else starts one. */
  public void generate() {
    UiThread.ensure();
    // With no provider the button opens setup instead; once a provider is stored the state is
    // refreshed so the button shows the generate image.
    if (!this.configLoader.isConfigured()) {
      this.context.requestSetup(() -> {
        this.setupNotice.run();
        this.updateState();
      });
      return;
    }
    if (this.call != null) {
      this.stop("Generation stopped.");
      return;
    }
    this.start();
  }

  /** Starts a generation for a trigger, unless one runs, automatic generation is off or no provider is configured. */
  public void triggerGeneration(@NotNull String triggerId, boolean force) {
    UiThread.ensure();
    // force overrides only the automatic-generation switch: with force true and autoGenerate false
    // it still starts, but a running call or a missing provider still blocks it.
    if (this.call != null || !force && !this.autoGenerate || !this.configLoader.isConfigured()) {
      return;
    }
    this.start();
  }

  public void enableAutoGenerate(boolean autoGenerate) {
    this.autoGenerate = autoGenerate;
  }

  /** Sets the comment shown as the button's tooltip; null shows the default one. */
  public void setMessage(@Nullable String comment) {
    this.statusMessage = comment;
    this.updateState();
  }

  /**
   * Takes the current state of the commit. A successful call's reply is kept in the store under the
   * prefix; the result holds the message generated for the current changes, if the store has one.
   */
  @Nullable
  public ComposeResult resolve(@NotNull CommitState commit, @Nullable ServiceCall serviceCall, @NotNull MessageStore messageStore, @NotNull String prefix) {
    // The state is kept even without a repository, so a later start uses its changes key.
    this.state = commit;
    if (this.context.getRepository() == null) {
      return null;
    }
    final String key = prefix + "generated";
    // The reply is stored with the changes key it was made for, so it is offered back only while
    // the changes match.
    if (serviceCall != null && serviceCall.isSuccessful()) {
      messageStore.put(key, serviceCall.getText().strip());
      messageStore.put(key + ".changes", serviceCall.getChangesKey());
    }
    final String changesKey = commit.getFileStatus().getKey();
    final String text = messageStore.get(key);
    GeneratedMessage message = null;
    // Example: a reply stored under key A while the changes now give key B returns no message, and
    // lastGenerated keeps its earlier value.
    if (text != null && changesKey.equals(messageStore.get(key + ".changes"))) {
      message = new GeneratedMessage(text, changesKey);
      this.lastGenerated = message;
    }
    return new ComposeResult(message, this.context.getMessageArea().getText().isEmpty());
  }

  public void addMenuItems(@NotNull ActionMenu menu) {
    final boolean configured = this.configLoader.isConfigured();
    // The label follows the same three-way choice as generate: set up, stop or start.
    final UiAction generate = new UiAction(!configured ? "Set Up AI Provider..." : this.call != null ? "Stop Generating" : "Generate Commit Message") {
      @Override
      protected void perform() {
        CommitMessageComposer.this.generate();
      }
    };
    // Setup stays available without a repository; generating needs one.
    generate.setEnabled(!configured || this.context.getRepository() != null);
    menu.addAction(generate);
    // Captured now, so the insert action uses the message as it was when the menu was built.
    final GeneratedMessage generated = this.lastGenerated;
    final UiAction insert = new UiAction("Insert Generated Message") {
      @Override
      protected void perform() {
        CommitMessageComposer.this.context.getMessageArea().setText(generated.text());
      }
    };
    // Disabled when nothing is generated or the area already holds exactly that text, so perform
    // only runs with a message.
    insert.setEnabled(generated != null && !generated.text().equals(this.context.getMessageArea().getText()));
    menu.addAction(insert);
  }

  private void start() {
    final Repository repository = this.context.getRepository();
    if (repository == null) {
      this.setMessage("Open a repository to generate its commit message.");
      return;
    }
    // The call remembers the changes key at start, so the reply is later stored against the
    // changes it describes.
    final ServiceCall started = new ServiceCall(this.state != null ? this.state.getFileStatus().getKey() : "");
    this.call = started;
    this.callRepository = repository;
    this.intervention = null;
    this.statusMessage = null;
    this.updateState();
    this.commandRunner.run("Commit message generation", () -> {
      try {
        final String diff = readDiff(repository);
        // A blank diff is raised as an IOException, so it takes the same failure path as any other
        // error.
        if (diff.isBlank()) {
          throw new IOException("There are no changes to describe.");
        }
        // Each chunk only posts onProgress to the user interface thread; onProgress takes the text
        // from the call, not from the chunk.
        this.aiServiceFactory.send(this.configLoader, this.promptProvider.getPrompt(diff), started, chunk -> UiThread.post(() -> this.onProgress(started)));
        started.finish(null);
      }
      catch (Exception e) {
        started.finish(e);
      }
      // finish has run on both paths before this post, so onFinished sees the call's outcome.
      UiThread.post(() -> this.onFinished(started));
    });
  }

  /** The diff of the staged changes, or of all changes of the working tree when nothing is staged. */
  @NotNull
  static String readDiff(@NotNull Repository repository) throws GitAPIException {
    final Git git = new Git(repository);
    final Status status = git.status().call();
    // Added, changed or removed index entries mean something is staged; otherwise the working tree
    // diff is used.
    final boolean staged = !status.getAdded().isEmpty() || !status.getChanged().isEmpty() || !status.getRemoved().isEmpty();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // setCached(true) diffs the index against HEAD; false diffs the working tree against the
    // index.
    git.diff().setCached(staged).setOutputStream(out).call();
    return out.toString(StandardCharsets.UTF_8);
  }

  private void onProgress(@NotNull ServiceCall progressing) {
    // Chunks are written only for the current call, before any user edit and while the repository
    // is the same; otherwise they are ignored.
    if (progressing == this.call && this.intervention == null && !this.isStale()) {
      this.write(progressing.getText());
    }
  }

  private void onFinished(@NotNull ServiceCall finished) {
    if (finished != this.call) {
      return;
    }
    this.call = null;
    // A reply for a repository that is no longer open is dropped without writing or storing it.
    if (this.isStale()) {
      this.updateState();
      return;
    }
    if (finished.isSuccessful()) {
      final String reply = finished.getText().strip();
      this.lastGenerated = new GeneratedMessage(reply, finished.getChangesKey());
      // With no edit the reply replaces the text; with DESCRIPTION the user's text stays first and
      // the reply follows after a blank line; any other mode only points to the drop-down.
      if (this.intervention == null) {
        this.write(reply);
      }
      else if (this.intervention == ConcurrencyMode.DESCRIPTION) {
        this.write(this.context.getMessageArea().getText().strip() + "\n\n" + reply);
      }
      else {
        this.statusMessage = "The generated message is ready: insert it from the drop-down.";
      }
      // Only successful calls reach generationFinished, which lets the view store the reply.
      this.context.generationFinished(finished);
    }
    else if (finished.getError() != null) {
      final Exception error = finished.getError();
      this.statusMessage = "Generating the commit message failed: " + (error.getMessage() != null ? error.getMessage() : error.toString());
      Notifications.showInfo("aiCommitMessageComposeFailed", "AI Commit Message Compose", "Generating the commit message failed.", this.statusMessage, false, this.window);
    }
    this.updateState();
  }

  // An edit that the composer did not make itself is the user's manual intervention.
  private void onEdited() {
    // Skips the composer's own writes, edits while idle and every edit after the first one of a
    // run.
    if (this.writing || this.call == null || this.intervention != null) {
      return;
    }
    // A changed repository stops the run quietly, with no tooltip.
    if (this.isStale()) {
      this.stop(null);
      return;
    }
    final ConcurrencyMode mode = this.concurrency.get();
    // NONE cancels on the first user edit; any other mode lets the call finish and records the
    // mode for onFinished.
    if (mode == ConcurrencyMode.NONE) {
      this.stop("Generation stopped.");
    }
    else {
      this.intervention = mode;
    }
  }

  // True when the repository has changed since the running call started.
  private boolean isStale() {
    // Compared by identity: reopening the same work tree builds a new Repository and counts as a
    // change.
    return this.callRepository != this.context.getRepository();
  }

  private void stop(@Nullable String comment) {
    if (this.call != null) {
      // The worker may still post onFinished afterwards, which the cleared call field then
      // ignores.
      this.call.cancel();
    }
    this.call = null;
    this.statusMessage = comment;
    this.updateState();
  }

  private void write(@NotNull String text) {
    final Text area = this.context.getMessageArea();
    if (area.isDisposed()) {
      return;
    }
    // Reset in finally, so a failing setText cannot hide later user edits from onEdited.
    this.writing = true;
    try {
      area.setText(text);
    }
    finally {
      this.writing = false;
    }
  }

  private void updateState() {
    final boolean configured = this.configLoader.isConfigured();
    final boolean busy = this.call != null;
    // Busy comes first: a running call shows the busy image though a provider is set.
    final Image image = this.laf.getImage(busy ? LafSettings.IMAGE_BUSY : configured ? LafSettings.IMAGE_AI : LafSettings.IMAGE_SETUP);
    final String comment = this.statusMessage != null ? this.statusMessage
                           : busy ? "Generating the commit message... (click to stop)"
                           : configured ? "Generate the commit message from the changes with AI"
                           : "Set up an AI provider to generate commit messages";
    // Enabled whenever setup is needed, otherwise only with an open repository.
    this.stateListener.apply(image, comment, busy, !configured || this.context.getRepository() != null);
  }
}
