/*
 * Contract for rewriting the ancestor commit ids given for a graph node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AncestorProcessor {
    CommitId[] processAncestors(@NotNull GraphNode node, @NotNull CommitId[] ancestors);
}
