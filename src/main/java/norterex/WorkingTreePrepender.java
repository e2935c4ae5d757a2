/*
 * Creates a working-tree node and inserts it into a list of graph nodes. First it walks
 * breadth-first from list nodes that have parents outside the list, and collects every reachable
 * node that is not in the list as pending. Then it builds a label from the status counts, the
 * rebase description and any error, picks a ref name from the same data and asks the factory for
 * the node. The node made by a previous call is kept in workingTreeNode and reused when the new
 * one matches it. Every pending node except the inserted one has its children detached.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreePrepender {

   /**
    * The commit whose node, when present in the list, sets the insertion point and is absorbed
    * into the working-tree node.
    */
   private final CommitId owner;
   private final RebaseTodoHandler labelProvider;
   @NotNull
   private final TreeWalkFactory nodeFactory;
   /**
    * Holds the node created by an earlier call, so that an equivalent new node can be replaced by
    * it.
    */
   private GraphNode workingTreeNode;

   protected WorkingTreePrepender(@Nullable CommitId owner, RebaseTodoHandler labelProvider,
         @NotNull TreeWalkFactory nodeFactory) {
      this.owner = owner;
      this.labelProvider = labelProvider;
      this.nodeFactory = nodeFactory;
   }

   /**
    * Returns null only when the list is nonempty, an owner is set and no node in the list has that
    * owner's commit. Otherwise it returns the details' status, which may be null. It inserts at
    * most one node into nodes.
    */
   @Nullable
   protected WorkingTreeStatus prependWorkingTree(List nodes, LogDetails details) {
      Set nodeSet = new HashSet(nodes);
      GraphNode focusNode = null;
      int insertionPoint = 0;
      List parentQueue = new ArrayList();

      int i;
      for (i = 0; i < nodes.size(); ++i) {
         GraphNode node = (GraphNode) nodes.get(i);
         // Only nodes with a parent outside the list seed the walk. Their parents are all queued,
         // including those inside the list.
         if (!nodeSet.containsAll(node.getParents())) {
            parentQueue.addAll(node.getParents());
         }

         // If several nodes carry the owner's commit, the last one decides the focus and the
         // insertion point.
         if (Objects.equals(node.getCommitId(), this.owner)) {
            focusNode = node;
            insertionPoint = i;
         }
      }

      Set visited = new HashSet();
      List pending = new ArrayList();

      GraphNode node;
      // The visited set makes sure each node is expanded only once, so shared ancestors are
      // handled once and a cycle still ends the walk.
      while (parentQueue.size() > 0) {
         node = (GraphNode) parentQueue.removeFirst();
         if (!visited.add(node)) {
            continue;
         }

         if (!nodeSet.contains(node)) {
            Checks.notNull(node.getRebaseInfo() != null);
            Checks.notNull(!pending.contains(node));
            pending.add(node);
         }

         // The walk keeps going through both list nodes and pending nodes, so pending holds every
         // outside ancestor it can reach.
         parentQueue.addAll(node.getParents());
      }

      if (nodes.size() > 0 && this.owner != null && focusNode == null) {
         this.detachChildren(pending);
         return null;
      } else {
         // A non-null result must carry a non-null flag, or unboxing it throws. The amend flag
         // alone is enough to create the node, even when neither the index nor the working tree is
         // visible.
         ActionResult actionResult = this.labelProvider.describeRebase(nodes);
         String rebaseAction = actionResult != null ? (String) actionResult.text : null;
         boolean allowAmend = actionResult != null && ((Boolean) actionResult.flag).booleanValue();
         WorkingTreeStatus status = details.getWorkingTreeStatus();
         TodoLinker.LOG.debug(() -> {
            return "Prepend working tree for " + WorkingTreeStatus.describe(status);
         });
         GraphNode currentWorkingTree = null;
         boolean indexVisible = details.isIndex();
         boolean workingTreeVisible = details.isWorkingTree();
         // The label base depends on visibility: both visible gives "Working Tree/Index". When
         // neither is visible and only the amend flag is set, the base is also "Index".
         if (indexVisible || workingTreeVisible || allowAmend) {
            StringBuilder builder = new StringBuilder();
            RefName refName;
            if (indexVisible && workingTreeVisible) {
               builder.append("Working Tree/Index");
            } else if (workingTreeVisible) {
               builder.append("Working Tree");
            } else if (indexVisible) {
               builder.append("Index");
            } else {
               builder.append("Index");
            }

            // All counts default to 0 and the error to null when there is no status.
            int changedFilesCount = status != null ? status.getChangedCount() : 0;
            int stagedFilesCount = status != null ? status.getStagedCount() : 0;
            int submoduleCount = status != null ? status.getSubmoduleCount() : 0;
            RepoException error = status != null ? status.getError() : null;
            boolean hasCounts = false;
            // A summary in parentheses is added only when the status has a path and no error. For
            // example, 3 changed files, 0 staged and 2 submodules give "Working Tree (3 changed, 2
            // submodules with modifications)", and no counts give "(clean)".
            if (status != null && status.getPath() != null && error == null) {
               builder.append(" (");
               if (changedFilesCount > 0) {
                  builder.append(changedFilesCount).append(" changed");
                  hasCounts = true;
               }

               if (stagedFilesCount > 0) {
                  if (hasCounts) {
                     builder.append(", ");
                  }

                  hasCounts = true;
                  builder.append(stagedFilesCount).append(" staged");
               }

               if (submoduleCount > 0) {
                  if (hasCounts) {
                     builder.append(", ");
                  }

                  hasCounts = true;
                  appendCount(submoduleCount, builder, "submodule", "submodules");
                  builder.append(" with modifications");
               }

               if (!hasCounts) {
                  builder.append("clean");
               }

               builder.append(")");
            }

            if (rebaseAction != null) {
               builder.append(", ").append(rebaseAction);
            }

            if (error != null) {
               builder.append(": ").append(error.getMessage());
               String detail = error.getDetail();
               if (detail != null) {
                  builder.append("; ").append(detail);
               }
            }

            String label = builder.toString();
            // The ref name is chosen in this order: conflicts, then changed plus staged (MIXED),
            // changed alone (WT), staged alone (INDEX), an error alone (MIXED), and NONE
            // otherwise. For example, 0 changed and 4 staged files without conflicts give INDEX.
            if (status != null && status.hasConflicts()) {
               refName = RefName.CONFLICTS;
            } else if (changedFilesCount > 0 && stagedFilesCount > 0) {
               refName = RefName.MIXED;
            } else if (changedFilesCount > 0) {
               refName = RefName.WT;
            } else if (stagedFilesCount > 0) {
               refName = RefName.INDEX;
            } else if (error != null) {
               refName = RefName.MIXED;
            } else {
               refName = RefName.NONE;
            }

            currentWorkingTree = this.nodeFactory.createNode(label, refName);
         }

         // If no node was created, pending nodes are still detached before the status is returned.
         if (currentWorkingTree == null) {
            this.detachChildren(pending);
            return status;
         } else {
            if (focusNode != null) {
               currentWorkingTree.absorb(focusNode);
            }

            // With a rebase action, the node goes to the front of the list and the owner's
            // position is ignored.
            if (rebaseAction != null) {
               this.labelProvider.relinkPending(currentWorkingTree);
               insertionPoint = 0;
            }

            List insertions = new ArrayList();
            // If the new node matches the stored one, the stored node is reused and the new one is
            // sent to pending to be detached. If not, the old node goes to pending and the new one
            // is stored.
            boolean isSameTree = this.isSameWorkingTree(currentWorkingTree, this.workingTreeNode);
            if (isSameTree) {
               addIfAbsent(currentWorkingTree, pending);
               currentWorkingTree = this.workingTreeNode;
            } else {
               addIfAbsent(this.workingTreeNode, pending);
               this.workingTreeNode = currentWorkingTree;
            }

            insertions.add(currentWorkingTree);
            // The inserted node is taken out of pending so that its own children are not detached.
            pending.remove(currentWorkingTree);
            this.detachChildren(pending);
            Iterator iterator = insertions.iterator();

            while (iterator.hasNext()) {
               GraphNode insertion = (GraphNode) iterator.next();
               nodes.add(insertionPoint, insertion);
            }

            return status;
         }
      }
   }

   /**
    * Both null counts as the same, and exactly one null counts as different. Otherwise the nodes
    * must have equal children and matching rebase type and source. Both nodes are expected to
    * carry rebase info.
    */
   private boolean isSameWorkingTree(@Nullable GraphNode initial, @Nullable GraphNode current) {
      if (initial == null && current == null) {
         return true;
      } else if (initial != null && current != null) {
         if (!Objects.equals(initial.getChildren(), current.getChildren())) {
            return false;
         } else {
            RebaseInfo initialInfo = (RebaseInfo) Checks.requireNonNull(initial.getRebaseInfo());
            RebaseInfo currentInfo = (RebaseInfo) Checks.requireNonNull(current.getRebaseInfo());
            return initialInfo.getType() == currentInfo.getType()
                  && Objects.equals(initialInfo.getSource(), currentInfo.getSource());
         }
      } else {
         return false;
      }
   }

   /**
    * Keeps pending free of duplicates and ignores a null node.
    */
   private static void addIfAbsent(@Nullable GraphNode child, @NotNull List parent) {
      if (child != null && !parent.contains(child)) {
         parent.add(child);
      }
   }

   private static void detachChildren(List parent) {
      for (GraphNode child : (List<GraphNode>) parent) {
         // Works over a copy, so removing children cannot disturb the iteration.
         for (GraphNode grandChild : new ArrayList<GraphNode>(child.getChildren())) {
            child.removeChild(grandChild);
         }
      }

   }

   /**
    * Counts above 1 take the plural and others the singular, for example "1 submodule" and "3
    * submodules".
    */
   private static void appendCount(int count, StringBuilder builder, String singular, String plural) {
      builder.append(count).append(" ");
      if (count > 1) {
         builder.append(plural);
      } else {
         builder.append(singular);
      }

   }
}
