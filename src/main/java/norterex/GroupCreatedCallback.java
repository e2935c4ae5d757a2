/*
 * Dialog callback that, once confirmed, adds a group with the dialog's entered name under the
 * given parent group through the owner's service group store.
 */
package norterex;

class GroupCreatedCallback extends DialogCallback {
  final NewGroupDialog dialog;
  final RepositoryGroup group;
  final NewGroupFromSelectionAction owner;

  GroupCreatedCallback(final NewGroupFromSelectionAction owner, final NewGroupDialog dialog, final RepositoryGroup parentGroup) {
    this.owner = owner;
    this.dialog = dialog;
    this.group = parentGroup;
    super();
  }

  @Override
  protected void onConfirmed() {
    this.owner.service.getGroupStore().addGroup(this.dialog.getGroupName(), this.group);
  }
}
