/*
 * Generates notes for commits through a chat client and stores them under each annotation's notes
 * ref. Automatic runs start from initiate when HEAD or a watched notes ref changes, while user
 * runs go through createAnnotationTasks and annotateInBackground. Both paths run on the UI task
 * queue and first try to reuse an existing note, matched by commit, by change essence or by diff
 * hash; anything left becomes a PendingAnnotation. scheduleRunnables registers those in
 * pendingRunnables under lock, runs each on its own virtual thread, waits for them, then writes
 * all resulting notes in one new session and requests a refresh. pendingRunnables, noteStore and
 * repoState are shared across these calls, and pendingRunnables is only touched while holding
 * lock.
 */
package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.NullChecks.requireNonNull;

public class CommitAnnotator implements AnnotatorPlugin {
  static final Logger LOG = LoggerFactory.getLogger("norterex.ai.commitAnnotator");

  final @NotNull RepoRefresher refresher;
  private final @NotNull TaskQueue uiQueue;
  final @NotNull AnnotatorContext context;

  /**
   * Guards pendingRunnables, which the UI task and the result-collection phase of
   * scheduleRunnables both read and change.
   */
  private final Object lock = new Object();
  /**
   * Maps each (annotation id, commit) key to its in-flight request. A commit whose essence equals
   * a pending one maps to that same PendingAnnotation instance, so releases compare values by
   * identity.
   */
  private final Map<NoteKey, PendingAnnotation> pendingRunnables = new HashMap<>();
  /**
   * Lookup of existing notes by commit, essence and diff hash. annotateCommits calls prepare on it
   * before querying.
   */
  final NoteStore noteStore = new NoteStore();
  /**
   * Set by initiate, even on early return; while it is null, no data key or menu item is offered.
   */
  @Nullable RepoState repoState;

  /**
   * The constructor is private, so this is the only way to obtain an instance, and every instance
   * is registered with the context before it is returned.
   */
  public static CommitAnnotator create(@NotNull RepoRefresher refresher, @NotNull AnnotatorContext context) {
    CommitAnnotator annotator = new CommitAnnotator(refresher, context);
    context.register(annotator);
    return annotator;
  }

  private CommitAnnotator(@NotNull RepoRefresher refresher, @NotNull AnnotatorContext context) {
    this.refresher = refresher;
    // Wraps the context's UI task source; runOnUi submits all annotation work here.
    this.uiQueue = new TaskQueue(context.uiTasks());
    this.context = context;
  }

  /**
   * Must run on the UI thread. The new state is stored before any early return so the next call
   * compares against it. Work starts only when HEAD exists and either HEAD changed or some
   * configured notes ref snapshot changed. For example, the same HEAD with a new note under one
   * annotation's ref still triggers annotateCommits.
   */
  public void initiate(@Nullable RepoState repoState, @Nullable ChatTransport aiClient, @NotNull KeyCollector keyCollector,
                       @NotNull String keyPrefix) {
    UiTheme.assertUiThread();
    RepoState oldRepoState = this.repoState;
    this.repoState = repoState;
    if (repoState == null) {
      LOG.info("Initiate: repoState == null || apiKeyProvider == null");
      return;
    }
    // Once a state is present, a chat client is required.
    requireNonNull(aiClient);

    List<AnnotationSpec> annotations = repoState.annotationConfig().annotations();
    if (annotations.isEmpty()) {
      LOG.info("Initiate: no annotations");
      return;
    }

    ObjectId headId = repoState.preferences().headId();
    NoteRefSnapshot refSnapshot = repoState.preferences().noteRefSnapshot();
    ObjectId oldHeadId = Optionals.map(oldRepoState, s -> s.preferences().headId());
    NoteRefSnapshot oldRefSnapshot = Optionals.map(oldRepoState, s -> s.preferences().noteRefSnapshot());
    // && binds tighter than ||, so a null HEAD always returns, whatever the snapshots say.
    if (headId == null || Objects.equals(oldHeadId, headId) && isSameAnnotationState(refSnapshot, oldRefSnapshot, annotations)) {
      LOG.info("Initiate: HEAD equal: " + headId);
      return;
    }

    LOG.info("Initiate: Starting to compose message for HEAD commit " + headId);
    annotateCommits(repoState, annotations, aiClient);
  }

  @Override
  public void addDataKeys(@NotNull KeyCollector keyCollector, @NotNull String keyPrefix) {
    // The key is published only when the current state configures at least one annotation.
    AnnotationConfigSet configSet = repoState != null ? repoState.annotationConfig() : AnnotationConfigSet.EMPTY;
    if (configSet.annotations().size() > 0) {
      keyCollector.add(keyPrefix + "commitAnnotation");
    }
  }

  @Override
  public void addMenuItems(@NotNull Menu menu) {
    if (repoState == null) {
      return;
    }
    menu.add(new DropAllNotesAction(this, "Drop All Notes"));
  }

  /**
   * Emits one task per configured spec, each with its own fresh request. Nothing is emitted when
   * setup is missing, the context is disabled, the list is empty or holds a null. Pair-mode specs
   * need exactly two commits: with three selected, only non-pair specs yield tasks.
   */
  public void createAnnotationTasks(@NotNull List<Commit> commits, @NotNull RepoState repoState, @NotNull Consumer<AnnotationTask> taskCollector) {
    Preferences mergedPrefs = repoState.preferences();
    AnnotationConfigSet configSet = mergedPrefs.annotationConfig();
    if (configSet.status() == SetupStatus.missing) {
      return;
    }
    if (context.isDisabled()) {
      return;
    }

    if (commits.isEmpty() || commits.stream().anyMatch(Objects::isNull)) {
      return;
    }

    for (AnnotationSpec spec : configSet.annotations()) {
      AnnotationRequest request = context.newRequest(repoState);

      boolean background = spec.runMode() == RunMode.INTERACTIVE;
      boolean ensurePair = spec.diffMode() == DiffMode.PAIR;
      if (ensurePair && commits.size() != 2) {
        continue;
      }

      taskCollector.accept(
        new AnnotationTask(this, spec.displayName(), spec, background, commits, ensurePair, request, repoState, mergedPrefs));
    }
  }

  /**
   * User-triggered path. Specs without a notes ref or prompt get a warning and do nothing.
   * Otherwise every commit is annotated with forceNewNote set, so same-hash notes are not reused
   * and existing notes do not block scheduling.
   */
  void annotateInBackground(@NotNull AnnotationSpec spec, @NotNull List<Commit> commits,
                                    @NotNull AnnotationRequest request, @NotNull RepoState repoState) {
    if (!isBackgroundCapable(spec)) {
      showWarning(
        "sgAiCommitAnnotatorBackgroundModeNotAvailable",
        "'" + spec.displayName() + "' cannot run in background mode.",
        "The current configuration entry lacks the required Notes settings, so the annotator cannot run in the background.\n\nAdd Notes-related keys as described in the " +
          "[https://docs.syntevo.com/NorteRex/Latest/Manual/Integrations/AI#ai-commit-annotation documentation], then try again.",
        context.window()
      );
      return;
    }

    boolean diff = spec.diffMode() == DiffMode.PAIR;
    Preferences mergedPrefs = repoState.preferences();
    runOnUi(() -> {
      boolean addedNote = false;
      List<PendingAnnotation> pending = new ArrayList<>();
      try (RepoSession repoSession = context.openSession(mergedPrefs)) {
        CommitLookup lookup = repoSession.repoContext().lookup();
        if (diff) {
          // A null pair ends the task without annotating or scheduling anything.
          CommitPair diffCommits = resolveDiffPair(commits, lookup, spec.displayName(), context.window());
          if (diffCommits == null) {
            return;
          }
          // The pair's first element is the commit that gets the note; the second is the diff
          // base.
          addedNote |= annotateCommit((Commit) diffCommits.first, (ObjectId) diffCommits.second, spec, repoState, request, repoSession, pending, true);
        } else {
          for (Commit commit : commits) {
            // Each commit is diffed against its first parent; a root commit gets a null base.
            addedNote |= annotateCommit(commit, getFirstParent(commit), spec, repoState, request, repoSession, pending, true);
          }
        }
      } catch (GitException e) {
        // On a git failure nothing is scheduled: the error dialog and a refresh are posted to the
        // UI instead.
        UiTheme.invokeLater(() -> {
          showError(e.getMessage(), context.window());
          refresher.refresh(mergedPrefs);
        }, context.executor());
        return;
      }

      // True only when a note was written right away, such as a diff-too-large placeholder.
      if (addedNote) {
        UiTheme.invokeLater(() -> refresher.refresh(mergedPrefs), context.executor());
      }
      if (pending.size() > 0) {
        scheduleRunnables(mergedPrefs, repoState.commitWalk(), pending, true);
      }
    }, true);
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  private boolean isBackgroundCapable(@NotNull AnnotationSpec spec) {
    // Both values are required later: addNote and composeMessage call requireNonNull on them.
    return spec.notesRef() != null && spec.prompt() != null;
  }

  /**
   * Automatic path. Under lock it keeps only background-capable specs and collects, in walk order,
   * commits that lack a pending entry for at least one of those specs. Then, for each spec and
   * commit, it skips non-matching messages and existing notes, copies a note from a commit with
   * equal essence, joins an equal-essence pending request, or else creates a new request.
   */
  private void annotateCommits(@NotNull RepoState repoState, @NotNull List<AnnotationSpec> annotations, @NotNull ChatTransport aiClient) {
    runOnUi(() -> {
      Preferences mergedPrefs = repoState.preferences();
      CommitWalk commitWalk = repoState.commitWalk();
      List<ObjectId> commits = collectCommits(commitWalk, repoState.selectedIds());
      SequencedSet<ObjectId> pendingCommits = new LinkedHashSet<>();
      List<AnnotationSpec> notables = new ArrayList<>();
      synchronized (lock) {
        for (AnnotationSpec spec : annotations) {
          if (!spec.isBackground()) {
            continue;
          }
          if (!isBackgroundCapable(spec)) {
            LOG.warn("Background annotation for '" + spec.id() + "' is not applicable.");
            continue;
          }

          notables.add(spec);
          for (ObjectId commitId : commits) {
            NoteKey noteKey = new NoteKey(spec.id(), commitId);
            if (pendingRunnables.get(noteKey) != null) {
              LOG.info("Annotate: " + spec.id() + ": Commit " + commitId + ": pending");
            } else pendingCommits.add(commitId);
          }
        }
      }

      List<PendingAnnotation> pending = new ArrayList<>();
      boolean addedNote = false;

      try (RepoSession session = context.openSession(mergedPrefs)) {
        CommitLookup lookup = session.repoContext().lookup();
        noteStore.prepare(notables, lookup);
        // Caches loaded commits so a commit shared by several specs is loaded once per run.
        Map<ObjectId, Commit> commitLookup = new HashMap<>();
        for (AnnotationSpec spec : notables) {
          String logPrefix = "Annotate: " + spec.id() + ": ";
          for (ObjectId commitId : pendingCommits) {
            NoteKey noteKey = new NoteKey(spec.id(), commitId);
            Commit commit = commitLookup.get(commitId);
            if (commit == null) {
              commit = session.repoContext().loadCommit(commitId);
              commitLookup.put(commitId, commit);
            }

            String message = commit.message().trim();
            Pattern messageFilter = spec.messagePattern();
            // matches() needs the whole trimmed message to match, not just a part of it.
            if (messageFilter != null && !messageFilter.matcher(message).matches()) {
              LOG.info(logPrefix + "Commit " + commitId + ": message does not match");
              continue;
            }

            NoteInfo equalCommit = noteStore.findByCommit(spec, commitId);
            if (equalCommit != null) {
              LOG.info(logPrefix + "Commit " + commitId + ": note already present");
              continue;
            }

            // A commit with the same essence that already has a note carrying a diff-hash header
            // is reused without calling the client; without that header the code falls through to
            // the pending checks.
            NoteEssence essence = NoteStore.essenceOf(commitId, lookup, spec);
            NoteInfo similarCommit = noteStore.findByEssence(spec, essence);
            if (similarCommit != null) {
              NoteBody similarNote = NoteBody.parse(similarCommit.body());
              String similarContextHash = similarNote.header("diff-hash");
              if (similarContextHash != null) {
                String generatedMessage = similarNote.text();
                LOG.debug(logPrefix + "Commit " + commitId + ": add similar note '" + StringUtils.substring(generatedMessage, 0, 32) + "...'");
                addedNote |= addNote(commitId, spec, composeMessage(commit.id(), getFirstParent(commit), spec), generatedMessage, similarContextHash, false, false,
                                     commitWalk, session, logPrefix);
                continue;
              }
            }

            // Joins an in-flight request of the same spec with an equal essence instead of sending
            // a second one. The shared result is later written to this key as well.
            boolean duplicateFound = false;
            synchronized (lock) {
              for (NoteKey key : pendingRunnables.keySet()) {
                if (!key.annotationId.equals(noteKey.annotationId)) {
                  continue;
                }
                PendingAnnotation otherRunnable = pendingRunnables.get(key);
                if (otherRunnable.essence.equals(essence)) {
                  LOG.info(logPrefix + "Commit " + commitId + ": registering duplicate essentialsHash for " + commitId + " as duplicate of " + key.commit);
                  pendingRunnables.put(noteKey, otherRunnable);
                  duplicateFound = true;
                  break;
                }
              }
            }
            if (duplicateFound) {
              continue;
            }

            addedNote |= annotateCommit(commit, getFirstParent(commit), spec, repoState, aiClient, session, pending, false);
          }
        }
      } catch (GitException e) {
        // Wrapping the error leaves the task before any scheduling.
        throw new IOException(e);
      }
      if (addedNote) {
        UiTheme.invokeLater(() -> refresher.refresh(mergedPrefs), context.executor());
      }
      // Called even with an empty list; scheduleRunnables then returns right after its lock phase.
      scheduleRunnables(mergedPrefs, commitWalk, pending, false);
    }, true);
  }

  /**
   * Returns true only when a note was written at once (diff placeholder or same-hash reuse) and
   * false when a request was queued into pending. The diff is read with a limit of maxDiffSize +
   * 1, so a longer result means the limit was exceeded: with max 10000, 10001 bytes come back and
   * the placeholder note is written with an empty hash.
   */
  private boolean annotateCommit(@NotNull Commit commit, @Nullable ObjectId diffBaseId, @NotNull AnnotationSpec spec, @NotNull RepoState repoState,
                                 @NotNull ChatTransport client,
                                 @NotNull RepoSession repoSession, @NotNull List<PendingAnnotation> pending, boolean forceNewNote) throws GitException {
    CommitWalk commitWalk = repoState.commitWalk();
    CommitLookup commitLookup = repoSession.repoContext().lookup();
    String logPrefix = "Annotate: " + spec.id() + ": ";
    ObjectId commitId = commit.id();
    String commitMessage = commit.message().trim();
    NoteEssence essence = NoteStore.essenceOf(commitId, commitLookup, spec);
    NoteKey noteKey = new NoteKey(spec.id(), commitId);

    int diffSize = spec.maxDiffSize();
    Integer contextLines = spec.contextLines();
    byte[] diffBytes = repoSession.diffs().diff(commitId, diffBaseId, diffSize + 1, contextLines);
    String prefix = composeMessage(commit.id(), diffBaseId, spec);
    if (diffBytes.length > diffSize) {
      LOG.debug(logPrefix + "Commit " + commit + ": diff too large (" + diffBytes.length + " > " + diffSize + ")");
      return addNote(commitId, spec, prefix, "<diff too large>", "", forceNewNote, true, commitWalk, repoSession, logPrefix);
    }

    // Hunk headers hold line numbers, so stripping them lets the same change at different offsets
    // hash alike.
    String diff = stripHunkHeaders(new String(diffBytes, StandardCharsets.UTF_8));
    String contextHash = sha256Hex(diff);
    NoteInfo sameHashNote = noteStore.findByHash(spec, contextHash);
    // Manual runs set forceNewNote and always ask the client again.
    if (sameHashNote != null && !forceNewNote) {
      String generatedMessage = NoteBody.parse(sameHashNote.body()).text();
      LOG.debug(logPrefix + "Commit " + commitId + ": add new note '" + StringUtils.substring(generatedMessage, 0, 32) + "...'");
      return addNote(commitId, spec, prefix, generatedMessage, contextHash, false, false,
                     commitWalk, repoSession, logPrefix);
    }

    // Captures everything the request needs to run off the UI thread, plus its log prefix.
    pending.add(
      new PendingAnnotation(
        noteKey,
        essence,
        commitMessage,
        diff,
        contextHash,
        diffBaseId,
        spec,
        client,
        context,
        logPrefix + "Commit " + commitId + ": "
      )
    );
    return false;
  }

  /**
   * Under lock it rereads the annotation config, then skips keys already pending and, unless
   * forceNewNote is set, commits that already have a note under the spec's ref. The remaining
   * requests are registered in pendingRunnables, run on virtual threads and joined. Their results
   * are then released from the map and written. The longest timeout among them bounds each join.
   */
  private void scheduleRunnables(@NotNull Preferences mergedPrefs, @NotNull CommitWalk commitWalk, @NotNull List<PendingAnnotation> pending, boolean forceNewNote) throws IOException {
    List<PendingAnnotation> runnables = new ArrayList<>();
    int longestTimeout = 0;

    try (RepoSession repoSession = context.openSession(mergedPrefs)) {
      synchronized (lock) {
        RepoContext repoContext = repoSession.repoContext();
        AnnotationConfigSet config = AnnotationConfigSet.fromSettings(repoContext.settings(), repoContext.gitConfig());
        HashSet<String> notesRefNames = new HashSet<>(config.refNames());
        NoteFilter inquiry = NoteFilter.of(repoContext.lookup(), notesRefNames);
        for (PendingAnnotation runnable : pending) {
          NoteKey noteKey = runnable.key;
          if (pendingRunnables.containsKey(noteKey)) {
            continue;
          }

          if (inquiry.hasNote(requireNonNull(runnable.spec.notesRef()), (ObjectId) noteKey.commit) && !forceNewNote) {
            LOG.info(runnable.prefix + "Skipping runnable for " + ((ObjectId) noteKey.commit).name() + " as there exists a note already.");
            continue;
          }

          String commitMessage = runnable.commitMessage;
          LOG.debug(runnable.prefix + "Scheduling runnable for " + ((ObjectId) noteKey.commit).name() + " with current message '" + commitMessage + "'.");
          runnables.add(runnable);
          pendingRunnables.put(noteKey, runnable);
          longestTimeout = Math.max(longestTimeout, runnable.spec.timeoutMillis());
        }
      }
    } catch (GitException e) {
      throw new IOException(e);
    }
    if (runnables.isEmpty()) {
      return;
    }

    // The initial true marks progress as started; the finally block below ends it with false.
    context.updateProgress(true, annotatingMessage(runnables.size()), this);
    try { // Asynchronously annotate commits
      List<Thread> threads = new ArrayList<>();
      // Concurrent set because each virtual thread adds to it. Remaining count = total minus
      // finished, for example 5 requests with 2 done shows "Annotating 3 commits".
      Set<PendingAnnotation> alreadyProcessed = ConcurrentHashMap.newKeySet();
      for (PendingAnnotation runnable : runnables) {
        threads.add(Thread.ofVirtual().start(() -> {
          try {
            runnable.run();
          } finally {
            alreadyProcessed.add(runnable);
            context.updateProgress(null, annotatingMessage(runnables.size() - alreadyProcessed.size()), this);
          }
        }));
      }

      for (Thread thread : threads) {
        try {
          // Joins run one after another, each up to longestTimeout, so the total wait can grow
          // with the number of threads. A timeout of 0 means join waits without limit.
          thread.join(longestTimeout);
        } catch (InterruptedException e) {
          throw new IOException(e);
        }
      }
      for (Thread thread : threads) {
        // Threads still running are only logged, not interrupted.
        if (thread.isAlive()) {
          LOG.warn("Thread '" + thread + "' has timed out");
        }
      }

      context.updateProgress(null, Messages.get("Assigning notes"), this);
      boolean addedNote = false;
      List<DeferredNoteWrite> deferredNoteWrites = new ArrayList<>();

      synchronized (lock) {
        for (PendingAnnotation runnable : runnables) {
          String generatedMessage = runnable.outcome.message;
          NoteKey key = runnable.key;
          // Keys of commits with an equal essence were mapped to this runnable as duplicates. They
          // are released with it and get its message.
          List<NoteKey> keys = new ArrayList<>();
          pendingRunnables.forEach((k, r) -> { if (r == runnable && !k.equals(key)) keys.add(k); });
          keys.forEach(pendingRunnables::remove);
          // If the key was removed or remapped to another request in the meantime, this result is
          // discarded, while its duplicate keys stay removed.
          if (pendingRunnables.remove(key) != runnable) {
            LOG.debug(runnable.prefix + "Dropping results, as Runnable isn't actual anymore");
            continue;
          }

          if (generatedMessage == null) {
            LOG.warn(runnable.prefix + "No message has been generated");
            continue;
          }

          // The primary key is written first and uses the request's own diff base. Duplicate keys
          // reload their commit and use their own first parent for the prompt suffix.
          keys.addFirst(key);
          for (NoteKey noteKey : keys) {
            // Writes are deferred as closures so they run outside the lock in one new session.
            deferredNoteWrites.add(session -> {
              LOG.debug(runnable.prefix + "Add new note '" + StringUtils.substring(generatedMessage, 0, 32) + "...'");
              ObjectId commitId = (ObjectId) noteKey.commit;
              ObjectId parent = noteKey == key ? runnable.parent : getFirstParent(((RepoSession) session).repoContext().loadCommit(commitId));
              String outNote = composeMessage(commitId, parent, runnable.spec);
              return addNote(commitId, runnable.spec, outNote, generatedMessage, runnable.hash, true, false, commitWalk, (RepoSession) session, "Annotate: ");
            });
          }
        }
        LOG.debug("Annotate: : " + pendingRunnables.size() + " pending annotations remain");
      }

      try (RepoSession repoSession = context.openSession(mergedPrefs)) {
        for (DeferredNoteWrite write : deferredNoteWrites) {
          // Any successful write leads to a single refresh after the loop.
          addedNote |= (Boolean) write.apply(repoSession);
        }
      } catch (GitException e) {
        throw new IOException(e);
      }

      if (addedNote) {
        UiTheme.invokeLater(() -> refresher.refresh(mergedPrefs), context.executor());
      }
    } finally {
      // Runs even when an IOException escapes: it reports at most the first error found, then ends
      // the progress display.
      for (PendingAnnotation runnable : runnables) {
        String error = runnable.outcome.error;
        if (error != null) {
          context.reportError(error, this);
          break;
        }
      }
      context.updateProgress(false, null, this);
    }

    synchronized (lock) {
      LOG.debug("Processed " + runnables.size() + " runnables, " + pendingRunnables.size() + " runnables still pending.");
    }
  }

  /**
   * Must be called on the UI thread. Tasks are wrapped in UiPostTask before they are queued.
   */
  private void runOnUi(@NotNull UiTask task, boolean queueWhenBusy) {
    UiTheme.assertUiThread();
    // A busy queue drops the task unless queueWhenBusy is set. Both callers pass true.
    if (uiQueue.isBusy() && !queueWhenBusy) {
      return;
    }
    uiQueue.submit(new UiPostTask(this, task));
  }

  /**
   * Writes only when the commit walk query, built from every ref tip with commitId excluded,
   * yields Boolean.TRUE; otherwise it logs that the commit is unreachable and returns false. The
   * body is appended when the resolve pattern matches its text or forceNewNote is set, and
   * replaced otherwise. Returns true once the write call returns.
   */
  @SuppressWarnings("SameParameterValue")
  private boolean addNote(@NotNull ObjectId commitId, @NotNull AnnotationSpec spec, @NotNull String outNote,
                          @NotNull String generatedMessage, @NotNull String contextHash, boolean addDuplicate, boolean forceNewNote,
                          @NotNull CommitWalk commitWalk, @NotNull RepoSession repoSession, @NotNull String logPrefix) throws GitException {
    if (!Boolean.TRUE.equals(commitWalk.query(ctx -> {
      RevWalkBuilder builder = ctx.builder();
      ctx.refs().tips().forEach(builder::add);
      builder.exclude(commitId);
      return builder.build();
    }))) {
      LOG.warn(logPrefix + "Commit " + commitId + " is not reachable from any refs anymore.");
      return false;
    }

    NoteWriter noteWriter = repoSession.noteWriter();
    NoteBody body = NoteBody.of(generatedMessage).withText(outNote);
    NoteBody noteWithMessage;
    Pattern resolveRegex = spec.resolveNotePattern();
    if (resolveRegex != null && resolveRegex.matcher(body.text()).matches() || forceNewNote) {
      noteWithMessage = NoteBuilder.appendTo(body).finish(false);
    } else {
      noteWithMessage = NoteBuilder.replace(body);
    }

    // The diff-hash header is what the similar-note reuse in annotateCommits reads back.
    String storedNote = noteWithMessage.normalized(false).withHeader("diff-hash", contextHash).serialize();
    noteWriter.write(requireNonNull(spec.notesRef()), commitId, storedNote, addDuplicate, NoteWriteMode.DEFAULT);
    return true;
  }

  /**
   * Returns false and shows one warning for any of three conflicts: background mode without
   * notesRef, or a non-background spec with a message pattern or resolve pattern. The exception
   * only routes each case to that single warning.
   */
  static boolean validateConfig(@NotNull AnnotationSpec spec, @NotNull ParentWindow parent) {
    try {
      if (spec.runMode() == RunMode.BACKGROUND && spec.notesRef() == null) {
        throw new InvalidConfigException("For mode '" + RunMode.BACKGROUND.getWireName() + "', 'notesRef' must be configured.");
      }
      if (!spec.isBackground()) {
        if (spec.messagePattern() != null) {
          throw new InvalidConfigException("Mode '" + RunMode.INTERACTIVE.getWireName() + "' can't be combined with 'matchCommitMessageRegex'.");
        }
        if (spec.resolveNotePattern() != null) {
          throw new InvalidConfigException("Mode '" + RunMode.INTERACTIVE.getWireName() + "' can't be combined with 'resolveNoteRegex'.");
        }
      }
    } catch (InvalidConfigException e) {
      showWarning(
        "sgAiCommitAnnotatorInvalidConfiguration",
        "Commit annotation configuration '" + spec.displayName() + "' is invalid.",
        e.getMessage() + "\n\nFor details, refer to the [https://docs.syntevo.com/NorteRex/Latest/Manual/Integrations/AI#ai-commit-annotation documentation].",
        parent
      );
      return false;
    }
    return true;
  }

  private static void showError(@NotNull String message, @NotNull ParentWindow owner) {
    ErrorDialogs.show("sgAiCommitAnnotatorError",
                      "Annotate Commits",
                      "Failed to annotate selected commits.",
                      message,
                      false,
                      owner,
                      new DialogFlag[]{DialogFlag.dialogFutherInformation}
    );
  }

  /**
   * Non-pair modes get the bare prompt. Pair mode appends "(<base short id>...<commit short id>)"
   * and so needs a non-null base.
   */
  private static @NotNull String composeMessage(@NotNull ObjectId commitId, @Nullable ObjectId diffBaseId, @NotNull AnnotationSpec spec) {
    String prompt = requireNonNull(spec.prompt());
    if (spec.diffMode() != DiffMode.PAIR) {
      return prompt;
    }
    return prompt + " (" + CommitShortId.of(requireNonNull(diffBaseId)) + "..." + CommitShortId.of(commitId) + ")";
  }

  /**
   * Null for a root commit, which then gets diffed without a base.
   */
  private static @Nullable ObjectId getFirstParent(Commit commit) {
    List<ObjectId> parents = commit.parents();
    return commit.parentCount() > 0 ? parents.getFirst() : null;
  }

  /**
   * One commit pairs with its first parent. Two commits that the ancestry check links either way
   * are paired without asking. Otherwise they are ordered by date: dates 100 and 200 make the
   * first older. Equal dates make the smaller-or-equal id the newer one, and then a dialog picks
   * the final pair. Any other count throws.
   */
  private static @Nullable CommitPair resolveDiffPair(@NotNull List<Commit> commits, @NotNull CommitLookup lookup, @NotNull String title, @NotNull ParentWindow parent) throws GitException {
    if (commits.size() == 1) {
      Commit commit = lookup.get(commits.getFirst().id());
      return new CommitPair(commit, getFirstParent(commit));
    } else if (commits.size() == 2) {
      Commit commit1 = lookup.get(commits.getFirst().id());
      Commit commit2 = lookup.get(commits.get(1).id());
      CommitIdRef ref1 = new CommitIdRef(commit1.id());
      CommitIdRef ref2 = new CommitIdRef(commit2.id());
      if (AncestryChecker.isAncestor(ref1, ref2, lookup, AncestryMode.DEFAULT)) {
        return new CommitPair(commit1, commit2.id());
      } else if (AncestryChecker.isAncestor(ref2, ref1, lookup, AncestryMode.DEFAULT)) {
        return new CommitPair(commit2, commit1.id());
      }

      Date timestamp1 = commit1.date();
      Date timestamp2 = commit2.date();
      // A missing date counts as 0, so that commit sorts as older.
      long time1 = timestamp1 != null ? timestamp1.getTime() : 0;
      long time2 = timestamp2 != null ? timestamp2.getTime() : 0;
      Commit older;
      Commit newer;
      if (time1 > time2) {
        older = commit2;
        newer = commit1;
      } else if (time1 < time2) {
        older = commit1;
        newer = commit2;
      } else if (commit1.id().compareTo(commit2.id()) <= 0) {
        older = commit2;
        newer = commit1;
      } else {
        older = commit1;
        newer = commit2;
      }

      DiffTask task = Computation.compute(() -> new DiffTask(title, older, newer, parent));
      // A null result from the dialog computation makes the caller skip annotation.
      if (task == null) {
        return null;
      }
      // The dialog's left commit gets the note, and the right commit's id becomes the base.
      return new CommitPair(task.left.value, ((Commit) task.right.value).id());
    }
    throw new GitException("Can't diff " + commits.size() + " commits.");
  }

  private static @NotNull String annotatingMessage(int size) {
    return Messages.get("Annotating " + size + " commits");
  }

  /**
   * Without an old snapshot the state always counts as changed. Only specs with a notes ref are
   * compared, so an empty list, or specs that have no refs, count as unchanged.
   */
  private static boolean isSameAnnotationState(@NotNull NoteRefSnapshot refSnapshot, @Nullable NoteRefSnapshot oldRefSnapshot,
                                               @NotNull List<AnnotationSpec> annotations) {
    if (oldRefSnapshot == null) {
      return false;
    }
    for (AnnotationSpec annotation : annotations) {
      NoteRef noteRef = annotation.notesRef();
      if (noteRef != null
          && !Objects.equals(refSnapshot.select(NoteFilter.forRef(noteRef)), oldRefSnapshot.select(NoteFilter.forRef(noteRef)))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Hands the visitor a copy of the ids rather than the caller's set, and rethrows git failures as
   * IOException.
   */
  private static List<ObjectId> collectCommits(@NotNull CommitWalk walk, @NotNull Set<ObjectId> commits) throws IOException {
    Set<ObjectId> remaining = new HashSet<>(commits);
    try {
      return walk.query(new CommitVisitor(remaining));
    } catch (GitException ex) {
      throw new IOException(ex);
    }
  }

  // Remove the @@ hunk header lines of a unified diff
  private static String stripHunkHeaders(@NotNull String diff) {
    // An empty input returns unchanged. Otherwise lines starting with @@ are dropped and the rest
    // joined and trimmed, so "@@ -1,2 +1,2 @@\n-a\n+b" becomes "-a\n+b".
    if (diff.isEmpty()) {
      return diff;
    }

    StringBuilder stripped = new StringBuilder();
    for (String token : diff.split("\n")) {
      if (!token.startsWith("@@")) {
        stripped.append(token).append("\n");
      }
    }
    return stripped.toString().trim();
  }

  private static String sha256Hex(@NotNull String value) {
    try {
      // Hashes the UTF-8 bytes; a missing algorithm surfaces as an unchecked WrappedException.
      byte[] bytes = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
      return StringUtils.toHex(bytes, false);
    } catch (NoSuchAlgorithmException e) {
      throw new WrappedException(e);
    }
  }

  /**
   * Same size rule as annotateCommit: null when the diff exceeds maxDiffSize, else the raw text
   * with hunk headers kept.
   */
  private static @Nullable String computeDiff(@NotNull ObjectId commitId, @Nullable ObjectId diffBaseId, @NotNull AnnotationSpec spec, @NotNull RepoSession repoSession) throws GitException {
    int diffSize = spec.maxDiffSize();
    Integer contextLines = spec.contextLines();
    byte[] diffBytes = repoSession.diffs().diff(commitId, diffBaseId, diffSize + 1, contextLines);
    String logPrefix = "Annotate: " + spec.id() + ": ";
    if (diffBytes.length > diffSize) {
      LOG.debug(logPrefix + "Commit " + commitId + ": diff too large (" + diffBytes.length + " > " + diffSize + ")");
      return null;
    }

    return new String(diffBytes, StandardCharsets.UTF_8);
  }

  private static void showWarning(@Nullable String helpId, @NotNull String header, @Nullable String message, @NotNull ParentWindow context) {
    // The dialog is posted through invokeLaterAsync rather than built in the caller's code path.
    UiTheme.invokeLaterAsync(
      () -> {
        MessageDialog dialog = MessageDialog.create(
          helpId,
          "Annotate Commits",
          header,
          message,
          false,
          context,
          true,
          new DialogFlag[0]);
        dialog.configure(new DialogOptions(), LabelStyle.DEFAULT);
        dialog.show(DialogResult.OK);
      }
    );
  }

  /**
   * Interface entry point; the state is cast to RepoState, so a state of another type throws
   * ClassCastException.
   */
  @Override
  public void initiate(@Nullable AnnotationState state, @Nullable ChatTransport aiClient, @NotNull KeyCollector keys, @NotNull String keyPrefix) {
    initiate((RepoState) state, aiClient, keys, keyPrefix);
  }
}
