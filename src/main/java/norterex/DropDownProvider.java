package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action whose button has a drop-down menu.
 */
interface DropDownProvider {
  boolean hasDropDown();

  /** Fills the drop-down just before it is shown. */
  void fillMenu(@NotNull ActionMenu menu);
}
