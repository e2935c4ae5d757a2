package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseTodoState implements RebaseTodoHandler {
    @Nullable
    private final RebaseEntry headTodo;
    @Nullable
    private final CommitId actionCommit;
    /**
     * Chooses the description prefix and whether the current commit is marked as splitting.
     */
    @NotNull
    private final RebaseAction action;
    @Nullable
    private final List combinedCommits;
    @Nullable
    private final CommitId currentCommit;
    @Nullable
    private final List doneOrder;
    private final boolean stopForEdit;
    /**
     * The only tracked commit that must stay non-null; remapCommits passes its remapped value
     * through Checks.notNull.
     */
    @NotNull
    private CommitId targetCommit;
    /**
     * Caps how many nodes reorderTodo collects in doneList.
     */
    private final int contextLimit;
    @Nullable
    private CommitId previousCommit;
    @Nullable
    private CommitId nextCommit;
    @Nullable
    private CommitId stopCommit;
    @Nullable
    private CommitId firstCommit;
    /**
     * Node of previousCommit found by the latest describeRebase, or null; read by relinkPending.
     */
    @Nullable
    private GraphNode pendingTodo;

    protected RebaseTodoState(@NotNull RebaseOptions options, @NotNull CommitId commitId) {
        if (options == null) {
            reportNull(0);
        }

        if (commitId == null) {
            reportNull(1);
        }

        this.targetCommit = commitId;
        this.previousCommit = options.previousCommit();
        this.stopCommit = options.stopCommit();
        this.firstCommit = options.firstCommit();
        this.headTodo = options.headTodo();
        this.nextCommit = this.headTodo != null ? this.headTodo.commit() : null;
        this.actionCommit = options.actionCommit();
        this.action = options.action();
        this.combinedCommits = options.combinedCommits();
        this.doneOrder = options.doneOrder();
        this.currentCommit = options.currentCommit();
        this.stopForEdit = options.stopForEdit();
        this.contextLimit = options.contextLimit();
    }

    @Override
    public void remapCommits(Map remap) {
        // Only these five ids are remapped; actionCommit, currentCommit, combinedCommits and
        // doneOrder keep their original values.
        this.targetCommit = (CommitId) Checks.notNull(remapCommit(this.targetCommit, remap));
        this.previousCommit = remapCommit(this.previousCommit, remap);
        this.nextCommit = remapCommit(this.nextCommit, remap);
        this.stopCommit = remapCommit(this.stopCommit, remap);
        this.firstCommit = remapCommit(this.firstCommit, remap);
    }

    @Override
    @Nullable
    public ActionResult describeRebase(List graphList) {
        GraphNode targetNode = null;
        // Reset before the scan so a node from an earlier call cannot linger when previousCommit
        // is absent from this list.
        this.pendingTodo = null;
        GraphNode stopNode = null;
        GraphNode firstNode = null;
        Iterator iterator = graphList.iterator();

        while (iterator.hasNext()) {
            GraphNode node = (GraphNode) iterator.next();
            CommitId commitId = (CommitId) node.commitId();
            // The else-if chain gives a node at most one role, tested in the order target,
            // previous, stop, first; when two ids are equal, the earlier role wins.
            if (Objects.equals(commitId, this.targetCommit)) {
                targetNode = node;
            } else if (Objects.equals(commitId, this.previousCommit)) {
                this.pendingTodo = node;
            } else if (Objects.equals(commitId, this.stopCommit)) {
                stopNode = node;
            } else if (Objects.equals(commitId, this.firstCommit)) {
                firstNode = node;
            }
        }

        if (targetNode == null) {
            return null;
        } else {
            Checks.check(this.pendingTodo != targetNode);
            Checks.check(stopNode != targetNode);
            Checks.check(firstNode != targetNode);
            Checks.check(stopNode == null || stopNode != this.pendingTodo);
            StringBuilder builder = new StringBuilder();
            if (this.action == RebaseAction.split) {
                builder.append("splitting commit ").append(CommitFormatter.format((CommitId) Checks.notNull(this.actionCommit)));
            } else if (this.action == RebaseAction.modify) {
                builder.append("modifying commit ").append(CommitFormatter.format((CommitId) Checks.notNull(this.actionCommit)));
            } else if (this.action == RebaseAction.interactive) {
                builder.append("interactive rebasing");
            } else {
                builder.append("rebasing");
            }

            if (this.headTodo != null) {
                builder.append(": ").append(MessageFormatter.format(this.headTodo.message()));
            }

            this.reorderTodo(graphList);
            return new ActionResult(builder.toString(), true);
        }
    }

    @Override
    public void relinkPending(GraphNode tailNode) {
        if (this.pendingTodo != null) {
            // Links in both directions so that each of the two nodes references the other; with no
            // pending node, the tail is left as is.
            tailNode.addParent(this.pendingTodo);
            this.pendingTodo.addChild(tailNode);
        }

    }

    private void reorderTodo(@NotNull List graphList) {
        if (graphList == null) {
            reportNull(2);
        }

        // Nothing is linked or marked unless there is a previous commit.
        if (this.previousCommit != null) {
            // Each set collects parents as the list is walked: prevAncestors below the target,
            // mergeAncestors below firstCommit, stopAncestors below previousCommit, and
            // firstAncestors below the last remaining merge commit. A parent that appears before
            // its child in the list is not picked up.
            Set firstAncestors = new HashSet();
            Set prevAncestors = new HashSet();
            Set mergeAncestors = new HashSet();
            Set stopAncestors = new HashSet();
            List pendingList = new ArrayList();
            List doneList = new ArrayList();
            Set remainingMergeCommits = new HashSet();
            // The commits still to merge are the combined commits when given, otherwise only the
            // next commit.
            if (this.nextCommit != null && this.combinedCommits == null) {
                remainingMergeCommits.add(this.nextCommit);
            }

            if (this.combinedCommits != null) {
                remainingMergeCommits.addAll(this.combinedCommits);
            }

            GraphNode stopNode = null;
            GraphNode currentNode = null;
            GraphNode stopVertex = null;
            Set allGraphNodes = new HashSet();
            boolean foundNodes = false;
            Iterator iterator = graphList.iterator();

            while (iterator.hasNext()) {
                GraphNode node = (GraphNode) iterator.next();
                allGraphNodes.add(node);
                CommitId commitId = (CommitId) node.commitId();
                List parents = node.parents();
                boolean isStop = Objects.equals(this.targetCommit, commitId);
                boolean isFirst = Objects.equals(this.firstCommit, commitId);
                boolean isCurrent = Objects.equals(this.currentCommit, commitId);
                if (isStop) {
                    stopNode = node;
                }

                // stopVertex ends up as the first node that is either the firstCommit node or lies
                // below both the target and previousCommit.
                if (isFirst && stopVertex == null) {
                    stopVertex = node;
                }

                if (isCurrent) {
                    currentNode = node;
                }

                // The target node seeds prevAncestors, so every node below it counts as already
                // rebased on this side.
                boolean inPrevAncestors = isStop || prevAncestors.contains(node);
                if (inPrevAncestors) {
                    prevAncestors.addAll(parents);
                }

                boolean inMergeAncestors = isFirst || mergeAncestors.contains(node);
                if (inMergeAncestors) {
                    mergeAncestors.addAll(parents);
                }

                boolean inStopAncestors = Objects.equals(this.previousCommit, commitId) || stopAncestors.contains(node);
                if (inStopAncestors) {
                    stopAncestors.addAll(parents);
                }

                // A commit starts the firstAncestors walk only when it is the last remaining merge
                // commit. Example: with combined commits {X, Y}, meeting X leaves {Y}, so Y starts
                // the walk later but X does not.
                boolean remainingSingleMatch = remainingMergeCommits.size() == 1 && remainingMergeCommits.contains(commitId);
                remainingMergeCommits.remove(commitId);
                boolean inRemainingMergeCommits = remainingSingleMatch || firstAncestors.contains(node);
                // Nodes already below the target are not followed further on this side.
                if (inRemainingMergeCommits && !inPrevAncestors) {
                    firstAncestors.addAll(parents);
                }

                // Outside the target's ancestry, nodes below the last merge commit, but not that
                // commit itself, fill doneList up to contextLimit, and other nodes below
                // previousCommit go to pendingList. The current commit goes to neither list. A
                // full doneList drops the node rather than moving it to pendingList.
                if (!inPrevAncestors) {
                    if (!isCurrent) {
                        if (inRemainingMergeCommits && !remainingSingleMatch) {
                            if (doneList.size() < this.contextLimit) {
                                doneList.add(node);
                            }
                        } else if (inStopAncestors) {
                            pendingList.add(node);
                        }
                    }
                } else if (inStopAncestors && stopVertex == null) {
                    stopVertex = node;
                }

                // The walk stops at the first node lying below both firstCommit and previousCommit
                // once the target has been seen; if no such node exists, the method returns
                // without linking or marking.
                if (inMergeAncestors && inStopAncestors && stopNode != null) {
                    foundNodes = true;
                    break;
                }
            }

            if (!foundNodes) {
                return;
            }

            // A node below firstCommit can only be reached after the firstCommit node, so
            // stopVertex is set by this point.
            Checks.notNull(stopNode);
            Checks.notNull(stopVertex);
            // When previousCommit has parents in the list, the current node and the last pending
            // node are each linked with the target node.
            if (stopAncestors.size() > 0) {
                if (currentNode != null) {
                    TodoLinker.link(currentNode, stopNode, allGraphNodes);
                }

                if (pendingList.size() >= 1) {
                    TodoLinker.link((GraphNode) pendingList.getLast(), stopNode, allGraphNodes);
                }
            }

            // The target is linked with the first done node, and the last done node with
            // stopVertex, each only when the node involved is neither below previousCommit nor
            // already in doneList. The second link is also skipped when stopVertex is the target.
            if (doneList.size() > 0) {
                if (!stopAncestors.contains(stopNode) && !doneList.contains(stopNode)) {
                    TodoLinker.link(stopNode, (GraphNode) doneList.getFirst(), allGraphNodes);
                }

                if (stopNode != stopVertex && !stopAncestors.contains(stopVertex) && !doneList.contains(stopVertex)) {
                    TodoLinker.link((GraphNode) doneList.getLast(), stopVertex, allGraphNodes);
                }
            }

            // Explicit combinedCommits and doneOrder override the order gathered from the walk.
            // Pending ids are de-duplicated in either case; done ids are de-duplicated only when
            // doneOrder is given.
            List effectivePending = ListUtils.distinct(this.combinedCommits != null ? this.combinedCommits : GraphNode.commitsOf(pendingList));
            List effectiveDone = this.doneOrder != null ? ListUtils.distinct(this.doneOrder) : GraphNode.commitsOf(doneList);
            Set pendingSet = new HashSet(effectivePending);
            Set doneSet = new HashSet(effectiveDone);
            iterator = graphList.iterator();

            // Pending commits get positive positions, done commits negative ones
            while (iterator.hasNext()) {
                GraphNode node = (GraphNode) iterator.next();
                CommitId commitId = (CommitId) node.commitId();
                if (commitId != null) {
                    if (pendingSet.contains(commitId)) {
                        node.setTodoMark(new TodoMark(TodoState.todo, effectivePending.indexOf(commitId) + 1));
                    } else if (doneSet.contains(commitId)) {
                        node.setTodoMark(new TodoMark(TodoState.done, -(effectiveDone.indexOf(commitId) + 1)));
                    } else if (Objects.equals(this.currentCommit, commitId)) {
                        // The current commit, if it is in neither set, gets a state with no
                        // position: splitting for a split action, otherwise editing when
                        // stopForEdit is set, otherwise in progress.
                        TodoState currentState;
                        if (this.action == RebaseAction.split) {
                            currentState = TodoState.splitting;
                        } else if (this.stopForEdit) {
                            currentState = TodoState.editing;
                        } else {
                            currentState = TodoState.inProgress;
                        }

                        node.setTodoMark(new TodoMark(currentState, (Integer) null));
                    }
                }
            }
        }
    }

    @Nullable
    private static CommitId remapCommit(@Nullable CommitId commitId, Map remap) {
        if (commitId == null) {
            return null;
        } else {
            GraphNode node = (GraphNode) remap.get(commitId);
            return node == null ? commitId : (CommitId) node.remappedCommit();
        }
    }

    /**
     * Index 1, commitId, reports argument 1; every other index, including 2 from reorderTodo,
     * reports argument 0.
     */
    private static void reportNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
    }
}
