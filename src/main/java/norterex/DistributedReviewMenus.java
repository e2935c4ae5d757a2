/*
 * Builds an InfoRecord with the given owner and title, and adds a Distributed Review add-on
 * attribute only when ownIDE is true; the second method does the same for an existing record.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DistributedReviewMenus {
  @NotNull
  public static InfoRecord newReviewMenu(final InfoSource owner, final String title, final boolean ownIDE) {
    final InfoRecord menu = InfoRecord.create(owner, title, null, null);
    addDistributedReviewEntry(menu, ownIDE);
    return menu;
  }

  public static void addDistributedReviewEntry(@NotNull final InfoRecord menu, final boolean ownIDE) {
    if (ownIDE) {
      menu.addAttribute("Add-on", "Distributed Review");
    }
  }
}
