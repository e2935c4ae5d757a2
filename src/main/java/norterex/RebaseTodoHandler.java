/*
 * Rebase state operations: remap commits, describe the rebase for a node list, relink a pending
 * node.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

interface RebaseTodoHandler {
    void remapCommits(Map remap);

    @Nullable
    ActionResult describeRebase(List graphList);

    void relinkPending(GraphNode tailNode);
}
