package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class AncestryChecker {
  private AncestryChecker() {
  }

  /**
   * Whether `ancestor` is an ancestor of `commit` (reachable through its parents), so that
   * `commit` is annotated against the base `ancestor`.
   */
  public static boolean isAncestor(@NotNull CommitIdRef commit, @NotNull CommitIdRef ancestor, @NotNull CommitLookup lookup,
                                   @NotNull AncestryMode mode) throws GitException {
    try {
      return !commit.id().equals(ancestor.id()) && lookup.walk().isMergedInto(lookup.parse(ancestor.id()), lookup.parse(commit.id()));
    } catch (IOException e) {
      throw new GitException(e);
    }
  }
}
