package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a background task hands back to the UI thread once it is done.
 */
@FunctionalInterface
public interface TaskResult {
    void apply(@NotNull ParentWindow parent);
}
