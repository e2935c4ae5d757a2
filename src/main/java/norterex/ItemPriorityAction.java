/*
 * Context action that hands the current selection's repositories and groups, together with a fixed
 * SelectionHolder, to RepositoryActions.handleEntries. It is shown and enabled whenever at least
 * one repository or group is selected, and it reports a constant priority of 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ItemPriorityAction extends ContextAction<RepositoryViewContext> {

    private final SelectionHolder target;
    private final RepositoryActions sink;

    public ItemPriorityAction(@NotNull RepositoryViewContext node, @NotNull SelectionHolder target, @NotNull RepositoryActions sink) {
        super(node);
        this.target = target;
        this.sink = sink;
        
        this.update();
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        return grouping.getRepositoryCount() + grouping.getGroupCount() > 0;
    }

    @Override
    protected boolean isVisible(@NotNull RepositoryViewContext node) {
        // Visibility and enablement share one test, so the action is never shown disabled.
        return this.canExecute(node);
    }

    @Override
    protected int priority(@NotNull RepositoryViewContext node) {
        return 1;
    }

    @Override
    protected void execute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        this.sink.handleEntries(grouping.getRepositories(), grouping.getGroups(), this.target);
    }
}
