/*
 * Context action that opens the selected repositories, or those of one selected group, through
 * RepositoryOpenModel.setOpenState, and narrows the SelectionHolder's selection to the
 * repositories it keeps. A RepositoryScope and a busy flag decide which repositories are kept and
 * whether the selection may change.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class SelectionToggleAction extends ContextAction<RepositoryViewContext> {

    private final RepositoryOpenModel model;
    private final SelectionHolder selectionSet;
    private final RepositoryScope predicate;
    private final BooleanSupplier busy;

    public SelectionToggleAction(@NotNull RepositoryViewContext node, @NotNull RepositoryOpenModel model, @NotNull SelectionHolder selectionSet, @NotNull RepositoryScope predicate, @NotNull BooleanSupplier busy) {
        super(node);
        this.model = model;
        this.selectionSet = selectionSet;
        this.predicate = predicate;
        this.busy = busy;
        
        this.update();
    }

    @Override
    protected boolean isVisible(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        // Precedence makes this (repositories > 0) XOR (groups == 1): repositories alone or
        // exactly one group alone show it, while repositories together with exactly one group hide
        // it.
        return grouping.getRepositoryCount() > 0 ^ grouping.getGroupCount() == 1;
    }

    @Override
    protected void execute(@NotNull RepositoryViewContext node) {
        Set items;
        RepositorySelection grouping = node.getSelection();
        if (grouping.getRepositoryCount() > 0) {
            // Copied so the filtering below leaves the selection's own set untouched.
            items = new HashSet(grouping.getRepositories());
        } else {
            RepositoryGroup group = grouping.getGroup();
            if (group == null) {
                return;
            }
            items = this.model.getRepositoryTree().getRepositories(group);
        }
        Set selected = this.selectionSet.getSelected();
        boolean isBusy = this.busy.getAsBoolean();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Repository repository = (Repository)iterator.next();
            // Kept are repositories out of scope, already selected, or all of them while busy; an
            // in-scope unselected one is dropped. E.g. not busy, A in scope and unselected, B
            // selected, C out of scope: items become {B, C}.
            if (!repository.isInScope(this.predicate) || selected.contains(repository) || isBusy) continue;
            iterator.remove();
        }
        // With selected {B, D} this leaves {B}, which becomes the new selection; while busy the
        // selection is not replaced.
        selected.retainAll(items);
        if (selected.size() > 0 && !isBusy) {
            this.selectionSet.setSelected(selected);
        }
        this.model.setOpenState(items, true, isBusy);
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewContext node) {
        RepositorySelection grouping = node.getSelection();
        Set selected = this.selectionSet.getSelected();
        if (grouping.getRepositoryCount() > 0) {
            Repository repository = grouping.getRepository();
            // When getRepository() gives no single repository, only a running command disables the
            // action.
            if (repository == null) {
                return !node.isProcessingCommand();
            }
            // A single repository enables it when it is closed, out of scope or the busy flag is
            // set, or when it belongs to a selection of more than one item while no command is
            // running.
            return !repository.isOpen() || !repository.isInScope(this.predicate) || this.busy.getAsBoolean() || selected.size() > 1 && !node.isProcessingCommand() && selected.contains(repository);
        }
        RepositoryGroup group = grouping.getGroup();
        if (group == null || node.isProcessingCommand()) {
            return false;
        }
        // A group enables it only if the tree gives it at least one repository.
        return this.model.getRepositoryTree().getRepositories(group).size() > 0;
    }
}
