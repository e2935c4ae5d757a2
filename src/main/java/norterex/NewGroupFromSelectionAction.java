/*
 * Action that creates a new group for the selected repository-tree entries. It is always
 * applicable, is enabled only when repositories and no non-repository entries are selected, and
 * opens NewGroupDialog with the selection's common group as parent. GroupCreatedCallback then adds
 * the named group through the service's group store, which is why the service field is
 * package-visible.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NewGroupFromSelectionAction extends SelectionAction {
  final RepositoryService service;
  private final WindowContext window;

  public NewGroupFromSelectionAction(@NotNull final RepositoryTreeSelection selection, @NotNull final RepositoryService repositoryService, @NotNull final WindowContext window) {
    super(selection);
    this.service = repositoryService;
    this.window = window;
    this.refreshEnabled();
  }

  protected boolean isApplicable(@NotNull final RepositoryTreeSelection selection) {
    return true;
  }

  protected boolean hasEligibleRepos(@NotNull final RepositoryTreeSelection selection) {
    final TreeSelection repos = selection.getTreeSelection();
    return repos.getNonRepositoryCount() == 0 && repos.getRepositoryCount() > 0;
  }

  protected void createGroupFromSelection(@NotNull final RepositoryTreeSelection selection) {
    final TreeSelection repos = selection.getTreeSelection();
    // Computed before the dialog opens, so a null parent is passed when the entries differ.
    final RepositoryGroup parentGroup = this.commonGroup(repos);
    final NewGroupDialog newGroupDialog = new NewGroupDialog(parentGroup, this.service.getGroupStore(), this.window);
    newGroupDialog.open(new GroupCreatedCallback(this, newGroupDialog, parentGroup));
  }

  // Returns the group shared by all selected entries, or null if they differ.
  @Nullable
  private RepositoryGroup commonGroup(final TreeSelection repos) {
    final GroupStore groupStore = this.service.getGroupStore();
    boolean isFirst = true;
    RepositoryGroup sharedGroup = null;
    // Each repository counts as the group the store reports for it, each selected group as itself,
    // and all are compared with the first entry seen: two repositories in group A give A, one in A
    // and one in B give null. An empty selection also gives null.
    for (final RepositoryItem repo : (Set<RepositoryItem>)repos.getSelectedRepositories()) {
      final RepositoryGroup repoGroup = groupStore.getGroupOf(repo);
      if (isFirst) {
        sharedGroup = repoGroup;
        isFirst = false;
      }
      else {
        // Reference comparison, so equal but distinct group objects count as different.
        if (repoGroup == sharedGroup) {
          continue;
        }
        return null;
      }
    }
    for (final RepositoryGroup group : (Set<RepositoryGroup>)repos.getSelectedGroups()) {
      if (isFirst) {
        sharedGroup = group;
        isFirst = false;
      }
      else {
        if (group == sharedGroup) {
          continue;
        }
        return null;
      }
    }
    return sharedGroup;
  }

  @Override
  protected boolean isEnabledFor(@NotNull final Object o) {
    return this.hasEligibleRepos((RepositoryTreeSelection)o);
  }

  @Override
  protected void performFor(@NotNull final Object o) {
    this.createGroupFromSelection((RepositoryTreeSelection)o);
  }

  @Override
  protected boolean isApplicableTo(@NotNull final Object o) {
    return this.isApplicable((RepositoryTreeSelection)o);
  }
}
