/*
 * TreeWalkFactory implementation backed by TreeNode: node creation, copying and linking all
 * delegate to TreeNode's static methods. The GraphNode-typed interface methods cast to TreeNode
 * first, so they fail with ClassCastException for any other node type.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeWalkAdapter implements TreeWalkFactory {
    @Override
    public TreeNode createCommitNode(@NotNull CommitId commitId, int intId, boolean merge, PathFilter filter, @Nullable RenameInfo renameInfo, boolean follow, boolean sameParent) {
        if (commitId == null) {
            reportNull(0);
        }

        return TreeNode.create(commitId, intId, merge, filter, renameInfo, follow, sameParent);
    }

    /**
     * Both the name and the ref are required; a null in either throws IllegalArgumentException
     * before any node is built.
     */
    @Override
    public TreeNode createNamedRef(@NotNull String name, @NotNull RefName refName) {
        if (name == null) {
            reportNull(1);
        }

        if (refName == null) {
            reportNull(2);
        }

        return TreeNode.create(name, refName);
    }

    public TreeNode copyNode(TreeNode node) {
        return TreeNode.copy(node);
    }

    public void linkNodes(TreeNode child, TreeNode parent, Map graphNodes) {
        TreeNode.link(child, parent, graphNodes);
    }

    /**
     * The graphNodes map is passed to TreeNode.link as is.
     */
    @Override
    public void linkEntries(GraphNode child, GraphNode parent, Map graphNodes) {
        this.linkNodes((TreeNode) child, (TreeNode) parent, graphNodes);
    }

    @Override
    public GraphNode copyEntry(GraphNode source) {
        return this.copyNode((TreeNode) source);
    }

    /**
     * Index 2, refName, reports argument 1; indices 0 and 1, commitId and name, report argument 0,
     * matching each argument's position in its own method.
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
