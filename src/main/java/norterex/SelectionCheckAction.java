/*
 * Context action that closes repositories: execute asks the selection for its repositories within
 * the open model's tree and passes them to setOpen with false. It is visible for any non-empty
 * selection and enabled when an open repository or a group is selected.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SelectionCheckAction extends ContextAction<RepositoryViewContext> {

    private final RepositoryOpenModel selection;

    public SelectionCheckAction(@NotNull RepositoryViewContext registry, @NotNull RepositoryOpenModel selection) {
        super(registry);
        this.selection = selection;
        this.update();
    }

    @Override
    protected boolean isVisible(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        return grouping.getRepositoryCount() + grouping.getGroupCount() > 0;
    }

    @Override
    protected void execute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        Set items = grouping.getRepositoriesIn(this.selection.getRepositoryTree());
        this.selection.setOpen(items, false);
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        // A selected group enables the action even when none of its repositories is open.
        return grouping.getOpenRepositoryCount() > 0 || grouping.getGroup() != null;
    }
}
