/*
 * Picks an ancestor processor per commit, or none, and is handed graph nodes through
 * applySelection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AncestorProcessorSelector {
    @Nullable
    AncestorProcessor processorFor(@NotNull CommitId forCommit);

    void applySelection(@NotNull GraphNode node);
}
