package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit as read from the repository: its id, full message, parents (first parent first) and date.
 */
public record Commit(@NotNull ObjectId id, @NotNull String message, @NotNull List<ObjectId> parents, @Nullable Date date) {
  public int parentCount() {
    return this.parents.size();
  }

  @Override
  public String toString() {
    return String.valueOf(this.id);
  }
}
