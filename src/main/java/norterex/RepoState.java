package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The open repository as last read: its merged preferences (HEAD, notes refs, annotation entries),
 * its commit walk and the commits to look at (those new since the previous state).
 */
public record RepoState(@NotNull Preferences preferences, @NotNull CommitWalk commitWalk, @NotNull Set<ObjectId> selectedIds)
  implements AnnotationState {
  public @NotNull AnnotationConfigSet annotationConfig() {
    return preferences.annotationConfig();
  }
}
