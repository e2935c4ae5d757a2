/*
 * Context action that passes the selected repositories to RepositoryActions.handleRepositories
 * and, on every context change, also reports them to updateRepositories. It is visible for any
 * non-empty selection but enabled only when repositories alone are selected, so a selection that
 * includes a group shows it disabled.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class ItemSetAction extends ContextAction<RepositoryViewContext> {

    private final RepositoryActions sink;

    public ItemSetAction(@NotNull RepositoryViewContext node, @NotNull RepositoryActions sink) {
        super(node);
        this.sink = sink;
        
        this.setUpdateMode(UpdateMode.changing);
        this.update();
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        return grouping.getRepositoryCount() > 0 && grouping.getGroupCount() == 0;
    }

    @Override
    protected void execute(@NotNull RepositoryViewContext node) {
        this.sink.handleRepositories(node.getSelection().getRepositories());
    }

    @Override
    protected boolean isVisible(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        return grouping.getRepositoryCount() + grouping.getGroupCount() > 0;
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
        
        // A disabled action reports an empty set, so a selection containing groups, or an empty
        // one, is reported as no repositories.
        if (!this.isEnabled()) {
            this.sink.updateRepositories(this, Collections.emptySet());
            return;
        }
        RepositoryViewContext node = this.getContext();
        this.sink.updateRepositories(this, node.getSelection().getRepositories());
    }
}
