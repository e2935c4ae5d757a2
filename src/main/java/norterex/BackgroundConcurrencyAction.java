/*
 * Radio menu item for one concurrency mode. Performing it writes the mode's key to the owner's
 * config and selects the mode in the shared group, and every group change re-checks this item
 * against the value read back from config.
 */
package norterex;

class BackgroundConcurrencyAction extends UiAction {
  final RadioGroup modeGroup;
  final ConcurrencyMode mode;
  final CommitMessageAiActions owner;

  BackgroundConcurrencyAction(final CommitMessageAiActions owner, final String text, final RadioGroup group, final ConcurrencyMode itemMode) {
    this.owner = owner;
    this.modeGroup = group;
    this.mode = itemMode;
    super(text);
    this.setCheckable(true);
    this.setRadio(true);
    group.addListener(selected -> this.syncChecked());
    this.syncChecked();
  }

  @Override
  protected void perform() {
    this.owner.config.setString("ai.commitMessageGeneration.concurrency", this.mode.getKey());
    this.modeGroup.select(this.mode);
  }

  private void syncChecked() {
    this.setChecked(this.mode == this.owner.readConcurrency());
  }
}
