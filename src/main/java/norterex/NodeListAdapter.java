/*
 * Adapts NodeAdder calls to a DraggableSource. Each call resolves the index to a node in the
 * owner's model and forwards the nodes, a list of drop commit ids and a prepend flag. The plain
 * variants pass an empty drop list with prepend=true. The "At" variants pass the commit ids of the
 * given graph entry with prepend=false. When no node exists at the index, the try variants return
 * false and the add variants do nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeListAdapter implements NodeAdder {

   final GraphModel owner;

   final DraggableSource delegate;

   NodeListAdapter(GraphModel owner, DraggableSource delegate) {
      this.owner = owner;
      this.delegate = delegate;
   }

   @Override
   public boolean tryAddNodes(@NotNull List list, int index) {
      return this.tryAddNodesImpl(list, index, null, true);
   }

   @Override
   public boolean tryAddNodesAt(@NotNull List list, int lineIndex, int entryIndex) {
      return this.tryAddNodesImpl(list, lineIndex, entryIndex, false);
   }

   @Override
   public void addNodes(@NotNull List nodes, int index) {
      this.addNodesImpl(nodes, index, null, true);
   }

   @Override
   public void addNodesAt(@NotNull List nodes, int index, int entryIndex) {
      this.addNodesImpl(nodes, index, entryIndex, false);
   }

   /**
    * Gathers the commit ids of the entries that the node's graph returns for index i, in the order
    * given.
    */
   private List collectCommitIds(int i, GraphNode node) {
      List lst = new ArrayList();

      for (GraphEntry entry : node.getGraph().getEntries(i)) {
         lst.add(entry.getCommitId());
      }

      return lst;
   }

   private boolean tryAddNodesImpl(@NotNull List nodes, int index, @Nullable Integer entryIndex, boolean prepend) {
      GraphNode target = this.owner.model.getNode(index);
      if (target == null) {
         return false;
      } else {
         // Without an entry index an immutable empty list is passed, so the delegate must not add
         // to dropObjects.
         List dropObjects = entryIndex != null ? this.collectCommitIds(entryIndex, target) : Collections.emptyList();
         return this.delegate.tryAdd(nodes, dropObjects, target, prepend);
      }
   }

   private void addNodesImpl(@NotNull List nodes, int index, @Nullable Integer entryIndex, boolean prepend) {
      GraphNode target = this.owner.model.getNode(index);
      if (target != null) {
         List dropObjects = entryIndex != null ? this.collectCommitIds(entryIndex, target) : Collections.emptyList();
         this.delegate.add(nodes, dropObjects, target, prepend);
      }
   }
}
