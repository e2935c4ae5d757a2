package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task that runs off the UI thread; its result is applied on the UI thread.
 */
public interface ProgressTask {
    @Nullable
    TaskResult run(@NotNull ProgressMonitor monitor, @NotNull AncestryMode ancestry);
}
