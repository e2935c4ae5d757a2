/*
 * Runs AnnotatorSupport end to end against a JGit repository in a temp directory and a local
 * LlmStandIn HTTP server, pumping one SWT Display on the test thread. Each test writes annotation
 * entries into the repository config, makes commits and calls headMoved. It then either waits for
 * a note to appear under a notes ref, or builds a context menu with fillMenu and fires one item's
 * Selection event. While waitFor pumps events, a timer reads and closes every dialog shell,
 * recording its text in dialogTexts and, when choice is set, selecting a radio button and pressing
 * OK. The refreshes counter is bumped by the callback handed to AnnotatorSupport.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommitAnnotatorTest {
  /**
   * Full ref name under which the tests read notes for entries configured with the short notesRef
   * "ai-review".
   */
  private static final String REVIEW = "refs/notes/ai-review";
  /**
   * One Display for the whole class, created in createDisplay and disposed in disposeDisplay;
   * every test pumps it from the test thread.
   */
  private static Display display;
  @TempDir
  Path temp;
  private Shell shell;
  private Path configDir;
  private Git git;
  private stubs.LlmStandIn standIn;
  private AnnotatorSupport support;
  /**
   * Incremented by the callback passed to AnnotatorSupport; read only inside waitFor conditions
   * and assertions on the same thread.
   */
  private int refreshes;
  /**
   * Title plus label texts of each dialog that closeDialogs saw, in the order it saw them.
   */
  private final List<String> dialogTexts = new ArrayList<>();
  /** The commit message whose changes are picked when a dialog asks which of two commits is annotated. */
  private String choice;

  @BeforeAll
  static void createDisplay() {
    display = new Display();
  }

  @AfterAll
  static void disposeDisplay() {
    display.dispose();
  }

  @BeforeEach
  void setUp() throws Exception {
    shell = new Shell(display);
    // Provider settings live outside the repository, so writing them never adds files to the work
    // tree under temp/repo.
    configDir = Files.createDirectories(temp.resolve("config"));
    git = Git.init().setDirectory(temp.resolve("repo").toFile()).call();
    // The AI settings must already be in configDir here, because they are read from that same
    // directory by the support built on the next line.
    startStandIn();
    // The repository is handed over as a supplier; the last argument receives preferences and here
    // only counts how often it is called.
    support = new AnnotatorSupport(git::getRepository, shell, configDir, prefs -> refreshes++);
  }

  @AfterEach
  void tearDown() {
    // Any shell still open, including a dialog nobody closed, is disposed so the next test starts
    // with only its own shell.
    standIn.stop();
    git.close();
    for (Shell open : display.getShells()) {
      open.dispose();
    }
  }

  @Test
  void backgroundEntryAnnotatesNewCommitsWhenHeadMoves() throws Exception {
    entry("review", "mode", "background", "notesRef", "ai-review");
    RevCommit first = commit("a.txt", "one\n", "Add a");
    // The note is written in the background, so the test polls for it instead of reading it right
    // after headMoved returns.
    support.headMoved();
    String note = waitForNote(REVIEW, first);
    NoteBody body = NoteBody.parse(note);
    // String.valueOf turns a missing header into "null", whose length of 4 fails this check
    // instead of throwing.
    assertEquals(64, String.valueOf(body.header("diff-hash")).length(), note);
    assertTrue(body.text().contains("a.txt"), note);
    // The refresh may come after the note is visible, so this waits for it rather than asserting
    // at once.
    waitFor(() -> refreshes > 0);

    RevCommit second = commit("b.txt", "two\n", "Add b");
    // A second move must annotate the newly added commit too, not only the commit seen on the
    // first call.
    support.headMoved();
    waitForNote(REVIEW, second);
  }

  @Test
  void backgroundRulesSkipAndReuse() throws Exception {
    // Only commits whose message matches feat:.* are annotated by this entry.
    entry("review", "mode", "background", "notesRef", "ai-review", "matchCommitMessageRegex", "feat:.*");
    RevCommit base = commit("a.txt", "one\n", "feat: base");
    support.headMoved();
    String baseNote = waitForNote(REVIEW, base);

    // of the new commits, one whose message does not match and one that has a note already stay as they are
    RevCommit oldest = commit("e.txt", "five\n", "feat: e");
    RevCommit chore = commit("b.txt", "two\n", "chore: b");
    RevCommit noted = commit("c.txt", "three\n", "feat: c");
    // The hand-written note exists before headMoved, so the background run finds it already
    // present.
    git.notesAdd().setNotesRef(REVIEW).setObjectId(noted).setMessage("by hand").call();
    support.headMoved();
    waitForNote(REVIEW, oldest); // written last
    // Checked only after oldest has its note, so the run over these three commits has finished by
    // now.
    assertNull(note(REVIEW, chore));
    assertEquals("by hand", note(REVIEW, noted).strip());

    // the same diff as base's (a.txt added with "one") on another base is answered from base's note
    git.rm().addFilepattern("a.txt").call();
    commit("d.txt", "four\n", "chore: drop a");
    standIn.stop(); // a new request would fail now
    RevCommit again = commit("a.txt", "one\n", "feat: a again");
    support.headMoved();
    String againNote = waitForNote(REVIEW, again);
    // Equal text and equal diff-hash show that base's note was copied, since the stopped server
    // could not have answered.
    assertEquals(NoteBody.parse(baseNote).text(), NoteBody.parse(againNote).text());
    assertEquals(NoteBody.parse(baseNote).header("diff-hash"), NoteBody.parse(againNote).header("diff-hash"));

    // a reworded commit (same trees) takes the note of the one it replaces, a pair entry too
    entry("review", "mode", "background", "notesRef", "ai-review", "matchCommitMessageRegex", "feat:.*", "diff", "pair");
    // Amending only the message keeps tree and parent, so the new commit replaces the old one with
    // identical trees.
    RevCommit reworded = git.commit().setAmend(true).setMessage("feat: a reworded").setSign(false).call();
    support.headMoved();
    NoteBody rewordedNote = NoteBody.parse(waitForNote(REVIEW, reworded));
    assertEquals(NoteBody.parse(againNote).text(), rewordedNote.text());
    // The pair prompt has the form "Describe the change (<older>...<newer>)", so it must end with
    // "..." plus reworded's seven-character name and ")".
    assertTrue(rewordedNote.header("prompt").endsWith("..." + reworded.abbreviate(7).name() + ")"), rewordedNote.header("prompt"));
  }

  @Test
  void pairEntryIsOfferedForTwoCommitsOrderedByAncestry() throws Exception {
    entry("pair", "notesRef", "ai-pair", "diff", "pair", "prompt", "Compare");
    RevCommit older = commit("a.txt", "one\n", "Add a");
    commit("b.txt", "two\n", "Add b");
    RevCommit newer = commit("c.txt", "three\n", "Add c");
    support.headMoved();
    // A single selected commit does not offer the pair entry.
    assertFalse(menuTexts(List.of(newer)).contains("pair"));
    // Selected as older then newer; with ancestry known, the note goes on the newer commit.
    MenuItem item = menuItem(List.of(older, newer), "pair");
    item.notifyListeners(SWT.Selection, null);
    NoteBody body = NoteBody.parse(waitForNote("refs/notes/ai-pair", newer));
    // Worked form: prompt "Compare", then the two abbreviated names in ancestry order joined by
    // "...", in parentheses.
    assertEquals("Compare (" + older.abbreviate(7).name() + "..." + newer.abbreviate(7).name() + ")", body.header("prompt"));
    assertNull(note("refs/notes/ai-pair", older));
  }

  @Test
  void pairEntryOnUnrelatedCommitsAnnotatesTheChosenOne() throws Exception {
    entry("pair", "notesRef", "ai-pair", "diff", "pair", "prompt", "Compare");
    RevCommit base = commit("base.txt", "base\n", "Base");
    RevCommit main = commit("a.txt", "one\n", "Add a");
    // side starts from base, so main and side are on separate branches and neither is an ancestor
    // of the other; checkout moves HEAD to side.
    git.checkout().setCreateBranch(true).setName("side").setStartPoint(base).call();
    RevCommit side = commit("b.txt", "two\n", "Add b");
    support.headMoved();
    // Set before firing, so closeDialogs selects the radio button containing "Add b  since" and
    // presses OK.
    choice = "Add b";
    menuItem(List.of(main, side), "pair").notifyListeners(SWT.Selection, null);
    NoteBody body = NoteBody.parse(waitForNote("refs/notes/ai-pair", side));
    assertEquals("Compare (" + main.abbreviate(7).name() + "..." + side.abbreviate(7).name() + ")", body.header("prompt"));
    assertNull(note("refs/notes/ai-pair", main));
  }

  @Test
  void invalidEntriesAreReportedWithTheirMessage() throws Exception {
    // interactive mode together with matchCommitMessageRegex is an invalid combination.
    entry("bad", "mode", "interactive", "notesRef", "ai-bad", "matchCommitMessageRegex", "x");
    RevCommit commit = commit("a.txt", "one\n", "Add a");
    support.headMoved();
    // Choosing the invalid entry reports the problem in a dialog, which waitFor reads and closes.
    menuItem(List.of(commit), "bad").notifyListeners(SWT.Selection, null);
    waitFor(() -> !dialogTexts.isEmpty());
    assertTrue(dialogTexts.getFirst().contains("Mode 'interactive' can't be combined with 'matchCommitMessageRegex'."), dialogTexts.toString());

    dialogTexts.clear();
    // Built directly with a null notes ref in background mode, bypassing the repository config.
    AnnotationSpec noRef = new AnnotationSpec("bg", "Background", "p", null, RunMode.BACKGROUND, DiffMode.PER_COMMIT, null, null, 100, null, 1000);
    // validateConfig returns false and shows its message in a dialog parented on the test shell.
    assertFalse(CommitAnnotator.validateConfig(noRef, ParentWindow.of(shell)));
    waitFor(() -> !dialogTexts.isEmpty());
    assertTrue(dialogTexts.getFirst().contains("For mode 'background', 'notesRef' must be configured."), dialogTexts.toString());
    // The earlier rejected entry must not have written a note.
    assertNull(note("refs/notes/ai-bad", commit));
  }

  @Test
  void dropAllNotesRemovesTheConfiguredRefsOnly() throws Exception {
    entry("review", "notesRef", "ai-review", "prompt", "Review");
    RevCommit commit = commit("a.txt", "one\n", "Add a");
    // One note under the configured ref and one under the default refs/notes/commits, which
    // notesAdd uses when no ref is set.
    git.notesAdd().setNotesRef(REVIEW).setObjectId(commit).setMessage("old").call();
    git.notesAdd().setObjectId(commit).setMessage("user note").call();
    support.headMoved();
    int before = refreshes;
    menuItem(List.of(commit), "Drop All Notes").notifyListeners(SWT.Selection, null);
    // The configured ref is deleted outright, not merely emptied.
    assertNull(git.getRepository().exactRef(REVIEW));
    // The user's default notes ref is left untouched.
    assertNotNull(note("refs/notes/commits", commit));
    assertTrue(refreshes > before);
  }

  private void startStandIn() throws Exception {
    // Started with 0; the real port is read back through getPort to build the endpoint URI.
    standIn = stubs.LlmStandIn.start(0);
    ModelEndpoint endpoint = new ModelEndpoint("openai", AiProviderType.OPENAI, URI.create("http://localhost:" + standIn.getPort() + "/v1/"),
                                               null, "test-key", "gpt-4.1", Map.of());
    new AiSettings(configDir).store(new ProviderConfiguration(endpoint, null, true));
  }

  /**
   * Always writes the default prompt first, then applies keysAndValues as key, value pairs, so a
   * later "prompt" overrides it; an odd count throws ArrayIndexOutOfBoundsException.
   */
  private void entry(String id, String... keysAndValues) throws Exception {
    StoredConfig config = git.getRepository().getConfig();
    config.setString(AnnotationConfigSet.SECTION, id, "prompt", "Describe the change");
    for (int i = 0; i < keysAndValues.length; i += 2) {
      config.setString(AnnotationConfigSet.SECTION, id, keysAndValues[i], keysAndValues[i + 1]);
    }
    // Persists the repository config so the values are stored, not only held in memory.
    config.save();
  }

  private RevCommit commit(String file, String content, String message) throws Exception {
    Files.writeString(git.getRepository().getWorkTree().toPath().resolve(file), content);
    git.add().addFilepattern(file).call();
    // Unsigned, so any signing setting in the user's git config does not affect the test.
    return git.commit().setMessage(message).setSign(false).call();
  }

  /**
   * Returns null when the commit has no note under ref, else the note blob decoded as UTF-8.
   */
  private String note(String ref, RevCommit commit) throws Exception {
    Note note = git.notesShow().setNotesRef(ref).setObjectId(commit).call();
    Repository repo = git.getRepository();
    return note == null ? null : new String(repo.open(note.getData()).getBytes(), java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * The one-element array lets the lambda hand back the note it found; checked exceptions are
   * wrapped because BooleanSupplier cannot throw them.
   */
  private String waitForNote(String ref, RevCommit commit) throws Exception {
    String[] found = new String[1];
    waitFor(() -> {
      try {
        return (found[0] = note(ref, commit)) != null;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    return found[0];
  }

  private List<String> menuTexts(List<RevCommit> selected) {
    List<String> texts = new ArrayList<>();
    for (MenuItem item : contextMenu(selected).getItems()) {
      texts.add(item.getText());
    }
    return texts;
  }

  private MenuItem menuItem(List<RevCommit> selected, String text) {
    for (MenuItem item : contextMenu(selected).getItems()) {
      if (item.getText().equals(text)) {
        return item;
      }
    }
    throw new AssertionError("No menu item " + text);
  }

  /**
   * A fresh menu is built on each call; it belongs to the test shell and is disposed with it in
   * tearDown.
   */
  private org.eclipse.swt.widgets.Menu contextMenu(List<RevCommit> selected) {
    org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(shell);
    support.fillMenu(menu, selected.stream().map(ObjectId::of).toList());
    return menu;
  }

  /**
   * Runs the event loop until the condition holds; any dialog that opens meanwhile is read and closed.
   */
  private void waitFor(BooleanSupplier condition) {
    // Gives up after 20 seconds, failing the test with "timed out".
    long end = System.currentTimeMillis() + 20_000;
    // Stops the self-rescheduling timer once waitFor returns; an array because the anonymous class
    // can only capture effectively final locals.
    boolean[] waiting = {true};
    // The 50 ms timer closes dialogs that would otherwise block progress, and also wakes
    // display.sleep so the condition is checked again.
    display.timerExec(50, new Runnable() {
      @Override
      public void run() {
        if (waiting[0]) {
          closeDialogs();
          display.timerExec(50, this);
        }
      }
    });
    try {
      while (!condition.getAsBoolean()) {
        assertTrue(System.currentTimeMillis() < end, "timed out");
        // Sleeps only when no event was waiting, leaving the timer or a background thread to wake
        // the loop.
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } finally {
      waiting[0] = false;
    }
  }

  private void closeDialogs() {
    for (Shell open : display.getShells()) {
      // Skips the test shell, disposed shells and shells without child controls.
      if (open != shell && !open.isDisposed() && open.getChildren().length > 0) {
        StringBuilder text = new StringBuilder(open.getText());
        Button ok = null;
        for (Control child : open.getChildren()) {
          if (child instanceof Label label) {
            text.append('\n').append(label.getText());
          } else if (child instanceof Button button && (button.getStyle() & SWT.RADIO) != 0) {
            button.setSelection(button.getText().contains(choice + "  since"));
          } else if (child instanceof Button button && button.getText().equals("OK")) {
            ok = button;
          }
        }
        dialogTexts.add(text.toString());
        // Presses OK only when the test has set choice and the dialog has an OK button; error
        // dialogs such as those for invalid entries are closed instead.
        if (choice != null && ok != null) {
          ok.notifyListeners(SWT.Selection, null);
        } else {
          open.close();
        }
      }
    }
  }
}
