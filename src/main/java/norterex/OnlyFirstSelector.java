/*
 * Selector paired with OnlyFirstStrategy: processorFor returns the shared processor only for
 * commits in the selected set, which that processor keeps growing as it sees first ancestors.
 * applySelection records each applied node by commit id and then, for every child commit mapped to
 * it, links parents that were held back when the child's ancestors were trimmed. A child is marked
 * ready once it holds all the parents it requires.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OnlyFirstSelector implements AncestorProcessorSelector {
    final Set selectedSet;
    final AncestorProcessor processor;
    final Map processedMap;
    final CommitMapping firstCommitMapping;

    OnlyFirstSelector(OnlyFirstStrategy strategy, Set selectedFirst, AncestorProcessor processor, Map graphNodeMap, CommitMapping firstCommitMapping) {
        this.selectedSet = selectedFirst;
        this.processor = processor;
        this.processedMap = graphNodeMap;
        this.firstCommitMapping = firstCommitMapping;
    }

    @Override
    @Nullable
    public AncestorProcessor processorFor(@NotNull CommitId forCommit) {
        if (forCommit == null) {
            reportNull(0);
        }

        return this.selectedSet.contains(forCommit) ? this.processor : null;
    }

    @Override
    public void applySelection(@NotNull GraphNode node) {
        if (node == null) {
            reportNull(1);
        }

        // Registering the node before the child loop lets this and later calls find it as a
        // parent.
        CommitId commitId = Checks.notNull((CommitId) node.commitId());
        this.processedMap.put(commitId, node);
        for (CommitId childCommit : (Set<CommitId>) this.firstCommitMapping.relatedCommits(commitId)) {
            GraphNode childNode = (GraphNode) this.processedMap.get(childCommit);
            if (childNode != null) {
                List parentCommitIds = (List) Checks.notNull(childNode.commitIds());
                // If this node is the child's first parent commit, each other parent of the child
                // that has already been applied is linked now. Otherwise this node is one of the
                // later parents and is linked directly, but only when the child already holds at
                // least one parent.
                if (parentCommitIds.size() >= 1 && ((CommitId) parentCommitIds.getFirst()).equals(commitId)) {
                    for (int i = 1; i < parentCommitIds.size(); ++i) {
                        GraphNode otherNode = (GraphNode) this.processedMap.get(parentCommitIds.get(i));
                        if (otherNode != null) {
                            this.linkAncestors(childNode, otherNode);
                        }
                    }
                } else if (childNode.parents().size() >= 1) {
                    this.linkAncestors(childNode, node);
                }
            }
        }

    }

    private void linkAncestors(@NotNull GraphNode child, @NotNull GraphNode parent) {
        if (child == null) {
            reportNull(2);
        }

        if (parent == null) {
            reportNull(3);
        }

        // Skipping a parent already present keeps the count exact. Example: a child that requires
        // 3 parents becomes ready on the third distinct link, and its parent list is then set to
        // null.
        if (!child.parents().contains(parent)) {
            child.addParent(parent);
            if (child.parents().size() == child.requiredParents()) {
                child.setParents((List) null);
                child.setReady(true);
            }
        }

    }

    /**
     * Index 3, the parent argument of linkAncestors, reports argument 1; indices 0, 1 and 2 report
     * argument 0.
     */
    private static void reportNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 3:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
    }
}
