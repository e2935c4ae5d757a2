/*
 * Menu action that runs the owner's setup handler, which must already have been set through
 * setSetupHandler.
 */
package norterex;

class SetupRunAction extends UiAction {
  final CommitMessageAiActions owner;

  SetupRunAction(final CommitMessageAiActions owner) {
    this.owner = owner;
    super();
  }

  @Override
  protected void perform() {
    this.owner.onSetupRequested.run();
  }
}
