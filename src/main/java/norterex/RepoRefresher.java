package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Re-reads the repository into the view (the log), so new notes show.
 */
@FunctionalInterface
public interface RepoRefresher {
  void refresh(@NotNull Preferences preferences);
}
