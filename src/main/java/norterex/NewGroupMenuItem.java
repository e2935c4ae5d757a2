package norterex;

class NewGroupMenuItem extends UiAction {
  final SetPair selection;
  private final WindowContext settings;
  final GroupMenuBuilder menuBuilder;

  NewGroupMenuItem(final GroupMenuBuilder gmb, final SetPair selection, final WindowContext settings) {
    this.menuBuilder = gmb;
    super();
    this.selection = selection;
    this.settings = settings;
    this.setText(Labels.dialogLabel("New Group"));
    this.update();
  }

  @Override
  protected boolean checkEnabled() {
    // Enabled when at least one repository or group is selected.
    return this.selection.first.size() + this.selection.second.size() > 0;
  }

  @Override
  protected void perform() {
    // Always created with a null parent, unlike NewGroupFromSelectionAction, which uses the shared
    // group.
    final NewGroupDialog newGroupDialog = new NewGroupDialog(null, this.menuBuilder.categoryStore, this.settings);
    newGroupDialog.open(new NewGroupCallback(this, newGroupDialog));
  }
}
