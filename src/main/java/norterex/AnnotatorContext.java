package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the main window gives an annotator plug-in: the open repository (through JGit), the AI
 * configuration, the window to report to and the threads to work on.
 */
public class AnnotatorContext {
  private final Supplier<Repository> repository;
  private final Path configDir;
  private final ParentWindow window;
  private final Executor uiExecutor;
  private final Executor background = task -> Thread.ofVirtual().name("commit-annotator").start(task);
  private final List<AnnotatorPlugin> plugins = new ArrayList<>();

  public AnnotatorContext(@NotNull Supplier<Repository> repository, @NotNull Path configDir, @NotNull ParentWindow window,
                          @NotNull Executor uiExecutor) {
    this.repository = repository;
    this.configDir = configDir;
    this.window = window;
    this.uiExecutor = uiExecutor;
  }

  public void register(@NotNull AnnotatorPlugin plugin) {
    plugins.add(plugin);
  }

  @NotNull List<AnnotatorPlugin> plugins() {
    return plugins;
  }

  /**
   * The executor the annotator's task queue runs on (off the UI thread).
   */
  public @NotNull Executor uiTasks() {
    return background;
  }

  /**
   * Runs a task on the UI thread.
   */
  public @NotNull Executor executor() {
    return uiExecutor;
  }

  public @NotNull ParentWindow window() {
    return window;
  }

  /**
   * Annotation needs a model: without an AI setup the plug-in offers nothing.
   */
  public boolean isDisabled() {
    return endpoint() == null;
  }

  @Nullable ModelEndpoint endpoint() {
    ProviderConfiguration config = new AiSettings(configDir).load();
    return config != null ? config.getEndpoint() : null;
  }

  public @NotNull AnnotationRequest newRequest(@NotNull RepoState repoState) {
    return AnnotationRequest.create(repoState.preferences(), Settings.getInstance(), window);
  }

  public @NotNull RepoSession openSession(@NotNull Preferences preferences) throws GitException {
    Repository repo = repository.get();
    if (repo == null) {
      throw new GitException("No repository is open.");
    }
    return new RepoSession(repo, preferences);
  }

  public void reportError(@NotNull String message, @NotNull Object source) {
    CommitAnnotator.LOG.warn("Annotation error: " + message);
    UiTheme.invokeLaterAsync(() -> ErrorDialogs.showError("sgAiCommitAnnotatorError", "Annotate Commits", "Failed to annotate commits.", message, false, window));
  }

  /**
   * Progress of the annotation: active switches it on or off (null: unchanged), text says what runs.
   */
  public void updateProgress(@Nullable Boolean active, @Nullable String text, @NotNull Object source) {
    CommitAnnotator.LOG.info("Progress: " + (Boolean.FALSE.equals(active) ? "done" : text));
  }
}
