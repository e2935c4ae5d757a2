package norterex;

class NewGroupCallback extends Callback {
    
    final NewGroupDialog state;
    final NewGroupMenuItem owner;

    NewGroupCallback(NewGroupMenuItem owner, NewGroupDialog state) {
        this.owner = owner;
        this.state = state;
    }
    
    @Override
    protected void run() {
        // The name is read from the dialog before runRead, so the add and the move below both use
        // this one value.
        String groupName = this.state.getGroupName();
        this.owner.menuBuilder.categoryStore.runRead(() ->
                this.performCallback(groupName));
    }

    // Creates a top-level group and moves the selected repositories and groups into it.
    private void performCallback(String groupName) {
        RepositoryGroup group = this.owner.menuBuilder.categoryStore.addGroup(groupName, null);
        this.owner.menuBuilder.categoryStore.moveToGroup(owner.selection.first, owner.selection.second, group);
    }
}
