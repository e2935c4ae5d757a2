package norterex;

import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the repository a commit would go to: its branch and whether a merge, rebase or
 * similar operation is in progress.
 */
record RepositoryStatus(@Nullable String branch, @NotNull RepositoryState state) {
  /** True when no operation is in progress that brings its own message. */
  public boolean isSafe() {
    return this.state == RepositoryState.SAFE;
  }
}
