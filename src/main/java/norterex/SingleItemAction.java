/*
 * Context action that passes the selection's single entry to RepositoryActions.handleEntry. It is
 * visible for any non-empty selection but enabled only when exactly one repository or one group is
 * selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SingleItemAction extends ContextAction<RepositoryViewContext> {

    private final RepositoryActions sink;

    public SingleItemAction(@NotNull RepositoryViewContext node, @NotNull RepositoryActions sink) {
        super(node);
        this.sink = sink;
        
        this.update();
    }

    @Override
    protected boolean isVisible(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        return grouping.getRepositoryCount() + grouping.getGroupCount() > 0;
    }

    @Override
    protected void execute(@NotNull RepositoryViewContext node) {
        RepositoryEntry entry = node.getSelection().getEntry();
        this.sink.handleEntry(entry);
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        // One repository or one group counts; two of either, or one of each, disable it.
        return grouping.getRepositoryCount() + grouping.getGroupCount() == 1;
    }
}
