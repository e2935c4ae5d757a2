/*
 * Menu entry that opens NewGroupDialog with no parent group, using the builder's group store, and
 * is enabled only while at least one repository or group is selected; NewGroupCallback handles the
 * dialog result.
 */
package norterex;

class NewGroupMenuItem extends UiAction {
  final SetPair selection;
  private final WindowContext window;
  final GroupMenuBuilder menuBuilder;

  NewGroupMenuItem(final GroupMenuBuilder menuBuilder, final SetPair selection, final WindowContext window) {
    this.menuBuilder = menuBuilder;
    super();
    this.selection = selection;
    this.window = window;
    this.setText(Labels.dialogLabel("New Group"));
    this.update();
  }

  @Override
  protected boolean checkEnabled() {
    return this.selection.first.size() + this.selection.second.size() > 0;
  }

  @Override
  protected void perform() {
    final NewGroupDialog newGroupDialog = new NewGroupDialog(null, this.menuBuilder.groupStore, this.window);
    newGroupDialog.open(new NewGroupCallback(this, newGroupDialog));
  }
}
