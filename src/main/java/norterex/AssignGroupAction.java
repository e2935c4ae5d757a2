/*
 * Moves selected repositories in the repository tree into a group through a RepositoryMover. The
 * inherited selection hooks map onto three helpers: applicability needs any selected repository or
 * group entry, enabling needs selected nodes or a focused node with a parent, and performing moves
 * the entries. The constructor calls refreshEnabled only after the mover is stored, so the enabled
 * state matches the selection from the start.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AssignGroupAction extends RepositorySelectionAction {
  private final RepositoryMover groups;

  public AssignGroupAction(@NotNull final RepositorySelection selection, final RepositoryMover groups) {
    super(selection);
    this.groups = groups;
    this.refreshEnabled();
  }

  protected boolean hasSelection(@NotNull final RepositorySelection selection) {
    return selection.getRepositoryEntries().size() > 0 || selection.getGroupEntries().size() > 0;
  }

  protected boolean isMoveable(@NotNull final RepositorySelection selection) {
    return selection.getSelectedNodes().getSize() > 0 || selection.getFocus().getParentNode() != null;
  }

  /**
   * Requires model access first. If the focus has a parent and exactly one repository entry is
   * selected, that entry goes INTO the parent's path and the method returns. Otherwise every
   * selected repository goes INTO the root path, so several selected entries are never placed
   * under the focused parent.
   */
  protected void moveSelectionToGroup(@NotNull final RepositorySelection selection) {
    RepositoryModel.ensureAccess();
    final RepositoryNode parent = selection.getFocus().getParentNode();
    if (parent != null) {
      final Set entries = selection.getRepositoryEntries();
      RepositoryEntry entry = null;
      // A set of two or more entries leaves entry null and falls through to the root move below.
      if (entries.size() == 1) {
        entry = (RepositoryEntry)entries.iterator().next();
      }
      if (entry != null) {
        this.groups.moveRepository(entry, Collections.singletonList(new MoveTarget(parent.getPath(), MovePlacement.INTO)), false, true, false, null);
        return;
      }
    }
    for (final RepositoryEntry repository : (List<RepositoryEntry>)selection.getAllSelectedRepositories()) {
      this.groups.moveRepository(repository, Collections.singletonList(new MoveTarget(RepositoryPath.ROOT, MovePlacement.INTO)), false, true, false, null);
    }
  }

  @Override
  protected boolean isApplicableFor(@NotNull final SelectionModel model) {
    return this.hasSelection((RepositorySelection)model);
  }

  @Override
  protected boolean isEnabledFor(@NotNull final Object o) {
    return this.isMoveable((RepositorySelection)o);
  }

  @Override
  protected void performFor(@NotNull final Object o) {
    this.moveSelectionToGroup((RepositorySelection)o);
  }
}
