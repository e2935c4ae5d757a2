/*
 * Connects the commit annotator to a log view. install builds the context and annotator, registers
 * headMoved as a HEAD listener and adds a context-menu contributor that turns the selected nodes
 * into ids for fillMenu. headMoved rereads the repository into the state field and hands that
 * state, with a fresh request, to each registered plug-in. fillMenu works only from that stored
 * state, so no items appear until a read has succeeded with an open repository.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the commit annotator to the log: the program creates it with its context, hands it the
 * repository's state whenever HEAD moves and lets it fill the log's context menu.
 */
public final class AnnotatorSupport {
  /**
   * fillMenu looks for the key KEY_PREFIX + "commitAnnotation" among the annotator's data keys.
   */
  static final String KEY_PREFIX = "log.";
  /**
   * Caps how many new commits one HEAD move collects.
   */
  private static final int MAX_NEW_COMMITS = 20;

  private final Supplier<Repository> repository;
  private final Preferences preferences;
  final AnnotatorContext context;
  final CommitAnnotator annotator;
  private @Nullable RepoState state;

  AnnotatorSupport(@NotNull Supplier<Repository> repository, @NotNull Control control, @NotNull Path configDir, @NotNull RepoRefresher refresher) {
    this.repository = repository;
    this.preferences = new Preferences(configDir);
    // asyncExec on the control's display runs UI tasks on the SWT UI thread.
    this.context = new AnnotatorContext(repository, configDir, ParentWindow.of(control), control.getDisplay()::asyncExec);
    this.annotator = CommitAnnotator.create(refresher, context);
  }

  public static @NotNull AnnotatorSupport install(@NotNull LogView logView, @NotNull Path configDir) {
    AnnotatorSupport support = new AnnotatorSupport(logView::getGitRepository, logView.getControl(), configDir, prefs -> logView.refresh());
    logView.addHeadListener(support::headMoved);
    logView.addContextMenuContributor(menu -> {
      List<ObjectId> ids = new ArrayList<>();
      for (GraphNode node : logView.getSelectedNodes()) {
        CommitId id = node.getCommitId();
        // Nodes without a commit id are left out of the selection.
        if (id != null) {
          ids.add(ObjectId.parse(id.asString()));
        }
      }
      support.fillMenu(menu, ids);
    });
    return support;
  }

  /**
   * The open repository was read again (its HEAD may have moved): the plug-ins get its new state.
   */
  void headMoved() {
    try {
      // The previous state is passed in so that readState can find the commits added since its
      // HEAD.
      state = readState(state);
    } catch (GitException e) {
      CommitAnnotator.LOG.warn("Can't read the repository: " + e.getMessage());
      // With the state cleared, plug-ins receive null and fillMenu adds nothing until a later read
      // succeeds.
      state = null;
    }
    for (AnnotatorPlugin plugin : context.plugins()) {
      // isDisabled loads the AI settings again for each plug-in, and without an endpoint the
      // plug-in gets neither state nor request.
      RepoState active = context.isDisabled() ? null : state;
      plugin.initiate(active, active != null ? context.newRequest(active) : null, new KeyCollector(), KEY_PREFIX);
    }
  }

  /**
   * Adds the annotation items for the selected commits and Drop All Notes to the log's context menu.
   */
  void fillMenu(@NotNull org.eclipse.swt.widgets.Menu swtMenu, @NotNull List<ObjectId> selectedIds) {
    RepoState current = state;
    KeyCollector keys = new KeyCollector();
    annotator.addDataKeys(keys, KEY_PREFIX);
    if (current == null || !keys.contains(KEY_PREFIX + "commitAnnotation")) {
      return;
    }
    List<Commit> commits = new ArrayList<>();
    // The session is closed by the try block, and a single commit that fails to load drops the
    // whole contribution.
    try (RepoSession session = context.openSession(current.preferences())) {
      for (ObjectId id : selectedIds) {
        commits.add(session.repoContext().loadCommit(id));
      }
    } catch (GitException e) {
      CommitAnnotator.LOG.warn("Can't read the selected commits: " + e.getMessage());
      return;
    }
    // A separator sets the annotation items apart from the menu's existing items.
    new MenuItem(swtMenu, SWT.SEPARATOR);
    Menu menu = new Menu(swtMenu);
    annotator.createAnnotationTasks(commits, current, menu::add);
    annotator.addMenuItems(menu);
  }

  private @Nullable RepoState readState(@Nullable RepoState old) throws GitException {
    Repository repo = repository.get();
    if (repo == null) {
      return null;
    }
    try (RevWalk walk = new RevWalk(repo)) {
      // Peels HEAD to a commit; resolve gives null when there is none, and then no new commits are
      // collected.
      org.eclipse.jgit.lib.ObjectId resolved = repo.resolve("HEAD^{commit}");
      ObjectId head = resolved != null ? ObjectId.of(resolved) : null;
      Preferences merged = preferences.withRepository(head, NoteRefSnapshot.read(repo),
                                                      AnnotationConfigSet.fromSettings(preferences, repo.getConfig()));
      // The commits new since the previous state: all from HEAD back to the old HEAD, or HEAD alone.
      Set<ObjectId> newCommits = new LinkedHashSet<>();
      // The old HEAD counts only if the old state's walk belongs to this same repository;
      // otherwise the read is treated as a first read.
      ObjectId oldHead = old != null && old.commitWalk().isOf(repo) ? old.preferences().headId() : null;
      // An unchanged HEAD leaves the set empty.
      if (head != null && !head.equals(oldHead)) {
        walk.markStart(walk.parseCommit(head));
        // An old HEAD that is no longer in the object database is not excluded, so the walk runs
        // back from HEAD until the cap.
        if (oldHead != null && repo.getObjectDatabase().has(oldHead)) {
          walk.markUninteresting(walk.parseCommit(oldHead));
        }
        for (RevCommit commit : walk) {
          newCommits.add(ObjectId.of(commit));
          // On a first read only HEAD is kept. Otherwise, if HEAD moved three commits ahead, those
          // three are kept; at most 20 are kept, in walk order.
          if (oldHead == null || newCommits.size() >= MAX_NEW_COMMITS) {
            break;
          }
        }
      }
      return new RepoState(merged, new CommitWalk(repo, head), newCommits);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }
}
