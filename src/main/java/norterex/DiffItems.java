/*
 * Immutable pair holding a possibly null list of items and the non-null CompareOptions they go
 * with.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffItems {
  private final List items;
  @NotNull
  private final CompareOptions context;

  public DiffItems(@Nullable List items, @NotNull CompareOptions context) {
    this.items = items;
    this.context = context;
  }

  /**
   * May return null, because the constructor accepts a null list.
   */
  @Nullable
  public List getItems() {
    return this.items;
  }

  @NotNull
  public CompareOptions getContext() {
    return this.context;
  }
}
