/*
 * Strategy that trims a node's ancestors to the first one while sharing its state with an
 * OnlyFirstSelector. createSelector copies allCommits into a selected set. The returned processor
 * adds each first ancestor to that set, and for multi-ancestor nodes also any ancestor found in
 * the strategy's firstOnlySet, so the selector processes those commits too. For a node with
 * several ancestors it stores the full list on the node, marks it ready, and maps every ancestor
 * to the node's commit so the selector can link the other parents later.
 */
package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class OnlyFirstStrategy implements SelectionStrategy {
    final Set firstOnlySet;

    OnlyFirstStrategy(Set onlyFirst) {
        this.firstOnlySet = onlyFirst;
    }

    @Override
    @NotNull
    public Object self() {
        // self() exposes the configured commit set rather than the strategy object.
        Set onlyFirst = this.firstOnlySet;
        if (onlyFirst == null) {
            reportNull(0);
        }

        return onlyFirst;
    }

    @Override
    @NotNull
    public AncestorProcessorSelector createSelector(@NotNull Set allCommits) {
        if (allCommits == null) {
            reportNull(1);
        }

        // The selection is a copy, so growing it never changes the caller's set.
        HashSet selectedFirst = new HashSet(allCommits);
        CommitMapping firstCommitMapping = CommitMapping.create();
        HashMap graphNodeMap = new HashMap();
        Set onlyFirst = this.firstOnlySet;
        // Keeps only the first ancestor and remembers the others for later linking
        AncestorProcessor processor = (node, ancestors) -> {
            // Empty and single-ancestor arrays pass through unchanged, though a single ancestor is
            // still added to the selection.
            if (ancestors.length == 0) {
                return ancestors;
            } else {
                CommitId firstAncestor = ancestors[0];
                selectedFirst.add(firstAncestor);
                if (ancestors.length == 1) {
                    return ancestors;
                } else {
                    // firstOnlySet is consulted only when there are at least two ancestors.
                    for (CommitId ancestor : ancestors) {
                        if (onlyFirst.contains(ancestor)) {
                            selectedFirst.add(ancestor);
                        }
                    }

                    node.setParents(Arrays.asList(ancestors));
                    node.setReady(true);
                    for (CommitId ancestor : ancestors) {
                        firstCommitMapping.put(ancestor, Checks.notNull((CommitId) node.commitId()));
                    }

                    // Example: ancestors [A, B, C] returns [A], and A, B and C are each mapped to
                    // this node's commit in firstCommitMapping.
                    return new CommitId[]{firstAncestor};
                }
            }
        };
        return new OnlyFirstSelector(this, selectedFirst, processor, graphNodeMap, firstCommitMapping);
    }

    @Override
    public String toString() {
        return "only-first" + this.firstOnlySet;
    }

    /**
     * Index 1, allCommits, throws IllegalArgumentException; index 0, from self() finding a null
     * set, throws IllegalStateException.
     */
    private static void reportNull(int index) {
        String format;
        Object[] args;
        switch (index) {
            case 1:
                format = "Argument %s for @NotNull parameter must not be null";
                args = new Object[]{"0"};
                break;
            default:
                format = "@NotNull method must not return null";
                args = new Object[0];
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 1:
                exception = new IllegalArgumentException(message);
                break;
            default:
                exception = new IllegalStateException(message);
                break;
        }

        throw exception;
    }
}
