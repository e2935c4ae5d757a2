/*
 * Builds the Move To submenu for a tree selection of repositories and groups. buildMoveItems picks
 * the entries from the shape of the selection, and populateMoveMenu adds them, turning null
 * entries into separators and adding no submenu when there are none. describeGroup formats a group
 * label indented by its ancestry.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GroupMenuBuilder {
  final GroupStore groupStore;
  private final WindowContext window;

  public GroupMenuBuilder(@NotNull final GroupStore groupStore, @NotNull final WindowContext window) {
    this.groupStore = groupStore;
    this.window = window;
  }

  public void addMoveMenu(final TreeSelection selection, final ActionMenu menu) {
    this.populateMoveMenu(new SetPair(selection.getSelectedRepositories(), selection.getSelectedGroups()), menu);
  }

  public void populateMoveMenu(final SetPair selection, final ActionMenu menu) {
    final List items = this.buildMoveItems(selection);
    // Empty when repositories come with a non-null single group, or when no repositories come with
    // a null single group.
    if (items.isEmpty()) {
      return;
    }
    final ActionMenu moveToMenu = menu.createSubMenu("Move To");
    for (final UiAction item : (List<UiAction>)items) {
      if (item != null) {
        moveToMenu.addAction(item);
      }
      else {
        moveToMenu.addSeparator();
      }
    }
  }

  // A null entry stands for a separator.
  @NotNull
  private List buildMoveItems(final SetPair selection) {
    final int repositoryCount = selection.first.size();
    final RepositoryGroup singleGroup = (RepositoryGroup)CollectionUtil.singleOrNull(selection.second);
    // Named groups sort by name; if either side is null the groups themselves go to
    // compareNullSafe.
    final List groups = this.groupStore.getGroupsSorted((group1, group2) -> (group1 != null && group2 != null) ? Comparisons.compareNullSafe(group1.getName(), group2.getName()) : Comparisons.compareNullSafe(group1, group2));
    final List items = new ArrayList<>();
    if (repositoryCount > 0 && singleGroup == null) {
      for (final RepositoryGroup group : (List<RepositoryGroup>)groups) {
        items.add(new GroupMoveItem(group, selection, this.groupStore));
      }
      // Both branches end with an item built with a null group after the sorted groups.
      items.add(new GroupMoveItem(null, selection, this.groupStore));
      // Becomes a separator between the move items and New Group.
      items.add(null);
      items.add(new NewGroupMenuItem(this, selection, this.window));
    }
    else if (repositoryCount == 0 && singleGroup != null) {
      for (final RepositoryGroup group : (List<RepositoryGroup>)groups) {
        items.add(new MoveToGroupItem(this, group, singleGroup));
      }
      items.add(new MoveToGroupItem(this, null, singleGroup));
    }
    return items;
  }

  // Indents the label by the group's nesting depth.
  @NotNull
  static String describeGroup(@NotNull final RepositoryGroup group, @NotNull final GroupStore groupStore) {
    final StringBuilder sb = new StringBuilder();
    // Two spaces per ancestor: a group named "x" with two ancestors gives "    Group 'x'".
    for (final RepositoryGroup g : groupStore.getAncestors(group)) {
      sb.append("  ");
    }
    sb.append("Group '");
    sb.append(group.getName());
    sb.append("'");
    return sb.toString();
  }
}
