/*
 * Runnable handed to the composer that shows an info notification in the given window, saying the
 * models are configured and the AI button can now generate.
 */
package norterex;

class ComposeSetupNotice implements Runnable {
  final WindowContext window;

  ComposeSetupNotice(final CommitMessageAiActions owner, final WindowContext windowContext) {
    this.window = windowContext;
  }

  @Override
  public void run() {
    Notifications.showInfo("sgAiCommitMessageComposeActionSetup", "AI Commit Message Compose", "GitHub models are now configured.", "Click the AI button again to generate your first commit message.", false, this.window);
  }
}
