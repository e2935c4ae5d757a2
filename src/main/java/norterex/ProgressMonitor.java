package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows what a running task is doing.
 */
public interface ProgressMonitor {
    void setText(@NotNull String text);
}
