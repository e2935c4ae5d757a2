package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit to annotate (a Commit) and the ObjectId its diff is taken against.
 */
public final class CommitPair {
  final @NotNull Object first;
  final @Nullable Object second;

  public CommitPair(@NotNull Object first, @Nullable Object second) {
    this.first = first;
    this.second = second;
  }
}
