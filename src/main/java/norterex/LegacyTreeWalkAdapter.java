/*
 * TreeWalkFactory implementation that delegates every operation to static methods of
 * LegacyTreeNode. createCommitNode and createNamedRef null-check their required arguments before
 * building a node. copyEntry and linkEntries take the interface's GraphNode type and cast to
 * LegacyTreeNode before delegating, so a GraphNode of any other kind fails with
 * ClassCastException.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LegacyTreeWalkAdapter implements TreeWalkFactory {
    @Override
    public LegacyTreeNode createCommitNode(@NotNull CommitId commitId, int intId, boolean merge, PathFilter filter, @Nullable RenameInfo renameInfo, boolean follow, boolean sameParent) {
        if (commitId == null) {
            reportNull(0);
        }

        return LegacyTreeNode.create(commitId, intId, merge, filter, renameInfo, follow, sameParent);
    }

    @Override
    public LegacyTreeNode createNamedRef(@NotNull String name, @NotNull RefName refName) {
        if (name == null) {
            reportNull(1);
        }

        if (refName == null) {
            reportNull(2);
        }

        return LegacyTreeNode.create(name, refName);
    }

    public LegacyTreeNode copyNode(LegacyTreeNode node) {
        return LegacyTreeNode.copy(node);
    }

    public void linkNodes(LegacyTreeNode child, LegacyTreeNode parent, Map graphNodes) {
        LegacyTreeNode.link(child, parent, graphNodes);
    }

    /**
     * Bridges the interface's GraphNode signature to the typed linkNodes; this method passes the
     * graphNodes map on without reading it.
     */
    @Override
    public void linkEntries(GraphNode child, GraphNode parent, Map graphNodes) {
        this.linkNodes((LegacyTreeNode) child, (LegacyTreeNode) parent, graphNodes);
    }

    @Override
    public GraphNode copyEntry(GraphNode source) {
        return this.copyNode((LegacyTreeNode) source);
    }

    /**
     * Maps the parameter index to its position in createNamedRef: index 2, refName, reports
     * argument 1, while indices 0 and 1 report argument 0.
     */
    private static void reportNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 2:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
    }
}
