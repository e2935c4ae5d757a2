package norterex;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;

/**
 * The open repository as the annotator sees it: its commits, its Git config and the program's settings.
 */
public final class RepoContext {
  private final CommitLookup lookup;
  private final Preferences settings;

  RepoContext(@NotNull CommitLookup lookup, @NotNull Preferences settings) {
    this.lookup = lookup;
    this.settings = settings;
  }

  public @NotNull CommitLookup lookup() {
    return lookup;
  }

  public @NotNull Commit loadCommit(@NotNull ObjectId id) throws GitException {
    return lookup.get(id);
  }

  public @NotNull Preferences settings() {
    return settings;
  }

  public @NotNull Config gitConfig() {
    return lookup.repository().getConfig();
  }
}
