/*
 * Action that takes the selected tree entries out of their groups. Applicability needs the
 * selection to be in a group or to have a parent group, enabling needs any selected entry, and
 * performing collects the grouped items through the service's group store and ungroups them.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RemoveFromGroupAction extends SelectionAction {
  private final RepositoryService service;

  public RemoveFromGroupAction(@NotNull final RepositoryTreeSelection selection, @NotNull final RepositoryService service) {
    super(selection);
    this.service = service;
    this.refreshEnabled();
  }

  protected boolean isRemovable(@NotNull final RepositoryTreeSelection selection) {
    final TreeSelection repos = selection.getTreeSelection();
    return repos.isInGroup() || repos.getParentGroup() != null;
  }

  protected boolean hasSelection(@NotNull final RepositoryTreeSelection selection) {
    final TreeSelection repos = selection.getTreeSelection();
    return repos.getNonRepositoryCount() + repos.getRepositoryCount() > 0;
  }

  protected void removeFromGroup(@NotNull final RepositoryTreeSelection selection) {
    // Only entries that the group store places in a group are collected.
    final Set repos = selection.getTreeSelection().collectGrouped(this.service.getGroupStore());
    // Skips the service call when nothing selected is grouped.
    if (repos.isEmpty()) {
      return;
    }
    this.service.ungroup(repos);
  }

  @Override
  protected boolean isEnabledFor(@NotNull final Object o) {
    return this.hasSelection((RepositoryTreeSelection)o);
  }

  @Override
  protected void performFor(@NotNull final Object o) {
    this.removeFromGroup((RepositoryTreeSelection)o);
  }

  @Override
  protected boolean isApplicableTo(@NotNull final Object o) {
    return this.isRemovable((RepositoryTreeSelection)o);
  }
}
