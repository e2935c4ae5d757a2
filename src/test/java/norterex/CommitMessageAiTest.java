/*
 * Runs commit message generation in CommitMessageView on a work tree where two committed files
 * were each changed by one line, with AI requests going to an LlmStandIn server whose URL is put
 * in a system property for the whole class. Tests call methods on view.actions (run, isBusy,
 * triggers, menu filling, concurrency) and pump the SWT loop with waitFor until generation ends.
 * The ai.commitMessageGeneration.concurrency setting decides what happens to text the user types
 * while a generation runs.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.LlmStandIn;

class CommitMessageAiTest {
  private static Display display;
  @TempDir
  Path temp;
  private Shell shell;
  private Path configDir;
  private File workTree;

  /**
   * Shared by every test; started once in start and stopped in stop.
   */
  private static LlmStandIn standIn;

  @BeforeAll
  static void start() throws Exception {
    display = new Display();
    standIn = LlmStandIn.start(0);
    // Set before any view is created; it is the only place this class passes the local server's
    // URL.
    System.setProperty(AiSettings.BASE_URL_PROPERTY, standIn.getBaseUrl().toString());
  }

  @AfterAll
  static void stop() {
    standIn.stop();
    // Cleared so later test classes in the same JVM do not inherit the server URL.
    System.clearProperty(AiSettings.BASE_URL_PROPERTY);
    display.dispose();
  }

  @BeforeEach
  void createRepository() throws Exception {
    this.shell = new Shell(display);
    this.configDir = Files.createDirectories(this.temp.resolve("config"));
    this.workTree = this.temp.resolve("repo").toFile();
    // The initial commit holds both files, so the later edits show up as modifications.
    try (Git git = Git.init().setDirectory(this.workTree).call()) {
      Files.writeString(this.workTree.toPath().resolve("alpha.txt"), "one\n");
      Files.writeString(this.workTree.toPath().resolve("beta.txt"), "two\n");
      git.add().addFilepattern(".").call();
      git.commit().setMessage("Initial").setSign(false).call();
    }
    // Each file gets one line replaced, which the expected reply sums up as 2 files, 2 added and 2
    // removed lines.
    Files.writeString(this.workTree.toPath().resolve("alpha.txt"), "one changed\n");
    Files.writeString(this.workTree.toPath().resolve("beta.txt"), "two changed\n");
  }

  @AfterEach
  void closeShell() {
    for (Shell open : display.getShells()) {
      open.dispose();
    }
  }

  @Test
  void generatesMessageFromChangesWithConfiguredProvider() throws Exception {
    configureProvider();
    final CommitMessageView view = new CommitMessageView(this.shell, this.configDir);
    final int[] changes = new int[1];
    // Counts change notifications, checked as exactly 2 below.
    view.actions.addChangeListener(() -> changes[0]++);
    view.setRepository(this.workTree);
    // Starts a generation that stays busy until the reply arrives, which the next line checks
    // immediately.
    view.actions.run();
    assertTrue(view.actions.isBusy());
    view.actions.setMessageText("still busy");
    waitFor(() -> !view.actions.isBusy());
    view.actions.setMessageText(null);
    // Listeners hear of the state only when busy flips: on and off.
    assertEquals(2, changes[0]);
    // The area ends up holding the reply, not "still busy" and not an empty text.
    assertEquals("Update alpha.txt, beta.txt\n\n2 files changed: 2 added, 2 removed lines.", view.getMessageArea().getText());
  }

  @Test
  void concurrencyChoiceDefaultsToBackgroundAndIsStored() {
    final CommitMessageView view = new CommitMessageView(this.shell, this.configDir);
    // With nothing stored yet, the mode reads as BACKGROUND.
    assertEquals(ConcurrencyMode.BACKGROUND, view.actions.readConcurrency());
    Menu concurrency = concurrencyMenu(view);
    assertTrue(item(concurrency, "Continue in Background").getSelection());
    assertFalse(item(concurrency, "Stop").getSelection());
    // notifyListeners does not change a radio item's selection, so it is set first, as a user
    // click would do.
    item(concurrency, "Stop").setSelection(true);
    item(concurrency, "Stop").notifyListeners(SWT.Selection, new Event());
    assertEquals(ConcurrencyMode.NONE, view.actions.readConcurrency());
    // The choice is written to the view's config as the string "none".
    assertEquals("none", view.actions.config.getString("ai.commitMessageGeneration.concurrency", null));
    // A newly built menu reflects the stored value rather than the old selection.
    concurrency = concurrencyMenu(view);
    assertTrue(item(concurrency, "Stop").getSelection());
    assertFalse(item(concurrency, "Continue in Background").getSelection());
    // Read back from the stored file by a new view.
    assertEquals(ConcurrencyMode.NONE, new CommitMessageView(this.shell, this.configDir).actions.readConcurrency());
  }

  @Test
  void userEditDuringGenerationFollowsConcurrencyChoice() throws Exception {
    configureProvider();
    final CommitMessageView view = new CommitMessageView(this.shell, this.configDir);
    view.setRepository(this.workTree);
    final String reply = "Update alpha.txt, beta.txt\n\n2 files changed: 2 added, 2 removed lines.";
    view.actions.run();
    // Typed while the default background mode runs: the reply must not replace the user's text.
    view.getMessageArea().setText("Mine");
    waitFor(() -> !view.actions.isBusy());
    assertEquals("Mine", view.getMessageArea().getText());
    final ActionMenu actionMenu = new ActionMenu();
    view.actions.fillMenu(actionMenu);
    final Menu menu = new Menu(this.shell, SWT.POP_UP);
    actionMenu.fill(menu);
    // The reply kept from the background run is offered by this menu item and replaces the text
    // when chosen.
    item(menu, "Insert Generated Message").notifyListeners(SWT.Selection, new Event());
    assertEquals(reply, view.getMessageArea().getText());

    // In "description" mode the user's text is kept and the reply is appended after a blank line:
    // "Summary" + "\n\n" + reply.
    view.actions.config.setString("ai.commitMessageGeneration.concurrency", "description");
    view.actions.run();
    view.getMessageArea().setText("Summary");
    waitFor(() -> !view.actions.isBusy());
    assertEquals("Summary\n\n" + reply, view.getMessageArea().getText());

    view.actions.config.setString("ai.commitMessageGeneration.concurrency", "none");
    view.actions.run();
    view.getMessageArea().setText("Stop it");
    // In "none" mode typing stops the generation at once.
    assertFalse(view.actions.isBusy());
    final long later = System.currentTimeMillis() + 1000;
    // Pumps events for one second, so a late reply would have had time to arrive and change the
    // text.
    waitFor(() -> System.currentTimeMillis() > later);
    assertEquals("Stop it", view.getMessageArea().getText());
  }

  @Test
  void focusTriggerFiresOnceAfterChangeOnEmptyMessageOnly() throws Exception {
    configureProvider();
    final CommitMessageView view = new CommitMessageView(this.shell, this.configDir);
    final FocusSubmitTrigger trigger = new FocusSubmitTrigger(view.actions.config);
    trigger.setEnabled(true);
    view.setRepository(this.workTree);
    // Three states: no files, one file in the middle set, and two files in that set.
    final FileStatus clean = new FileStatus(Set.of(), Set.of(), Set.of());
    final FileStatus changed = new FileStatus(Set.of(), Set.of("alpha.txt"), Set.of());
    final FileStatus more = new FileStatus(Set.of(), Set.of("alpha.txt", "beta.txt"), Set.of());
    // A clean status after enabling reports no change.
    assertFalse(trigger.onStatusChanged(null, clean, null));
    assertFalse(trigger.shouldFire(view, false));
    trigger.onStatusChanged(null, changed, null);
    assertFalse(trigger.shouldFire(view, true));
    assertFalse(trigger.shouldFire(view, false));
    trigger.onStatusChanged(null, more, null);
    view.getMessageArea().setText("typed");
    assertFalse(trigger.shouldFire(view, false));
    view.getMessageArea().setText("");
    trigger.onStatusChanged(null, changed, null);
    // After a new change and with the message empty, the trigger fires; the next call without a
    // new status does not.
    assertTrue(trigger.shouldFire(view, false));
    assertFalse(trigger.shouldFire(view, false));
    // Reporting the same status again is not a change, so nothing becomes pending.
    trigger.onStatusChanged(null, changed, null);
    assertFalse(trigger.shouldFire(view, false));

    // Through the view: a change, then the user focusing the empty message, starts one generation;
    // a silent focus does not.
    Files.writeString(this.workTree.toPath().resolve("gamma.txt"), "new\n");
    // The focus arrives inside runSilently, so despite the new gamma.txt no generation starts.
    view.actions.runSilently(() -> view.getMessageArea().notifyListeners(SWT.FocusIn, new Event()));
    assertFalse(view.actions.isBusy());
    Files.writeString(this.workTree.toPath().resolve("delta.txt"), "new\n");
    // A real focus after another new file starts one generation.
    view.getMessageArea().notifyListeners(SWT.FocusIn, new Event());
    assertTrue(view.actions.isBusy());
    waitFor(() -> !view.actions.isBusy());
  }

  @Test
  void onlyTheFirstFiringTriggerActs() throws Exception {
    configureProvider();
    final CommitMessageView view = new CommitMessageView(this.shell, this.configDir);
    new ChangeTrigger(view.actions.config).setEnabled(true);
    new FocusSubmitTrigger(view.actions.config).setEnabled(true);
    view.setRepository(this.workTree);
    // A non-empty draft keeps both triggers from acting when refresh sees gamma.txt.
    view.getMessageArea().setText("draft");
    Files.writeString(this.workTree.toPath().resolve("gamma.txt"), "new\n");
    view.refresh();
    assertFalse(view.actions.isBusy());
    view.getMessageArea().setText("");
    // With the message emptied, the change trigger starts generation and the reply names
    // gamma.txt.
    view.actions.applyTriggers();
    assertTrue(view.actions.isBusy());
    waitFor(() -> !view.actions.isBusy());
    assertTrue(view.getMessageArea().getText().contains("gamma.txt"));
    // The change trigger fired first, so the focus trigger kept its pending change and fires now.
    view.actions.runSilently(() -> view.getMessageArea().setText(""));
    view.actions.applyTriggers();
    assertTrue(view.actions.isBusy());
    waitFor(() -> !view.actions.isBusy());
  }

  @Test
  void withoutProviderTheButtonOffersSetup() {
    final CommitMessageView view = new CommitMessageView(this.shell, this.configDir);
    view.setRepository(this.workTree);
    // Without a stored provider the tooltip begins with "Set up".
    assertTrue(view.actions.getTooltip().startsWith("Set up"), view.actions.getTooltip());
    final int shells = display.getShells().length;
    view.actions.run();
    assertFalse(view.actions.isBusy());
    // run opens one new shell instead of starting a generation.
    assertEquals(shells + 1, display.getShells().length);
  }

  private void configureProvider() throws Exception {
    // The endpoint keeps the provider's default base URL and has no API key; the server URL
    // reaches the code only through the property set in start.
    final ModelEndpoint endpoint = new ModelEndpoint("openai-generic", AiProviderType.OPENAI, AiProviderType.OPENAI.getBaseUrl(), null, null, "gpt-4.1", Map.of());
    new AiSettings(this.configDir).store(new ProviderConfiguration(endpoint, null, true));
  }

  private static Menu concurrencyMenu(CommitMessageView view) {
    final ActionMenu actionMenu = new ActionMenu();
    view.actions.fillMenu(actionMenu);
    final Menu menu = new Menu(view.getControl().getShell(), SWT.POP_UP);
    actionMenu.fill(menu);
    // Returns the submenu under "On Manual Intervention" holding the concurrency radio items.
    return item(menu, "On Manual Intervention").getMenu();
  }

  private static MenuItem item(Menu menu, String text) {
    for (MenuItem item : menu.getItems()) {
      if (text.equals(item.getText())) {
        return item;
      }
    }
    throw new AssertionError("no item " + text);
  }

  private static void waitFor(BooleanSupplier condition) {
    final long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      if (!display.readAndDispatch()) {
        // The empty 50 ms timer wakes display.sleep, so conditions based only on time, as in the
        // one-second wait above, are still rechecked.
        display.timerExec(50, () -> { });
        display.sleep();
      }
    }
  }
}
