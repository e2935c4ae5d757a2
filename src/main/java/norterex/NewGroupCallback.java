package norterex;

class NewGroupCallback extends Callback {
    
    final NewGroupDialog dialog;
    final NewGroupMenuItem owner;

    NewGroupCallback(NewGroupMenuItem owner, NewGroupDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    protected void run() {
        // The name is read from the dialog before runWriteLocked, so the add and the move below
        // both use this one value.
        String groupName = this.dialog.getGroupName();
        this.owner.menuBuilder.groupStore.runWriteLocked(() ->
                this.performCallback(groupName));
    }

    // Creates a top-level group and moves the selected repositories and groups into it.
    private void performCallback(String groupName) {
        RepositoryGroup group = this.owner.menuBuilder.groupStore.addGroup(groupName, null);
        this.owner.menuBuilder.groupStore.moveToGroup(owner.selection.first, owner.selection.second, group);
    }
}
