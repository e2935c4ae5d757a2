/*
 * Paints and lays out graph nodes. paintNode draws the signature and root icons ahead of the
 * content, then measures the content and records nodes that are wider than maxWidth. layoutNode
 * draws a label, with an overflow flag taken from that record, only when the node's content did
 * not move the cursor. beginPaint clears the record, so a node shows as overflowing only if
 * paintNode ran for it earlier in the same pass. The overloads for GraphItem, LinkItem and
 * TextItem cast to GraphNode and delegate.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphNodeRenderer extends GraphItemRenderer {

   final GraphModel model;
   final Composite composite;
   final BodyFormatter bodyFormatter;
   final Decorations decorations;
   /**
    * Holds the nodes measured too wide in the current paint pass. beginPaint empties it, paintNode
    * fills it and layoutNode reads it.
    */
   private final Set overflowingNodes = new HashSet();
   /**
    * Built once in the constructor from the composite's display and that display's scale.
    */
   private final IconRenderer rootIcon;

   GraphNodeRenderer(GraphModel model, RenderContext context, RenderSettings settings,
         Composite composite, BodyFormatter provider, Decorations decorations) {
      super(context, settings);
      this.model = model;
      this.composite = composite;
      this.bodyFormatter = provider;
      this.decorations = decorations;
      Display display = composite.getDisplay();
      int scale = DisplayScale.scaleFor(display);
      this.rootIcon = new ImageRenderer(scale, display);
   }

   @Override
   protected int beginPaint(@NotNull PaintState state, int flags, boolean selected, GC gc,
         Display display, Event event) {
      // Cleared before delegating, so overflow marks from an earlier paint cannot leak into this
      // one.
      this.overflowingNodes.clear();
      return super.beginPaint(state, flags, selected, gc, display, event);
   }

   protected void paintNode(GraphNode node, int x, int y, int maxWidth, int height, GC gc,
         Color selectionFg, Color normalFg, Display display, IconSet icons,
         ExtraIcons extraIcons, Event event) {
      // Highlighted nodes use the selection foreground and all others the normal one.
      gc.setForeground(!node.isHighlighted() ? normalFg : selectionFg);
      // Only nodes without rebase info get icons; rebase nodes start their content at the given x.
      if (node.getRebaseInfo() == null) {
         boolean drewIcon = false;
         // The signature icon needs both a signature on the node and the global setting turned on.
         // If the icon set has no signature icon, x stays unchanged.
         if (node.getSignature() != null && GraphModel.signedCommits.isEnabled()) {
            if (icons.signatureIcon != null) {
               icons.signatureIcon.draw(x, y, height, gc);
               x += icons.signatureIcon.getWidth();
               drewIcon = true;
            }
         }

         if (node.isRoot()) {
            this.rootIcon.draw(x, y, height, gc);
            x += this.rootIcon.getWidth();
            drewIcon = true;
         }

         // One 4-pixel gap follows the icons, however many were drawn. For example, x=10 with a
         // 16-wide signature icon and a 16-wide root icon puts the content at 10+16+16+4=46.
         if (drewIcon) {
            x += 4;
         }
      }

      // Remember nodes whose content does not fit into the available width
      int end = this.model.nodeLayout.measure(node, x, y, maxWidth, true, event);
      // measure gets x after the icons were added, so the icons narrow the room left for the
      // content.
      if (end > maxWidth) {
         this.overflowingNodes.add(node);
      }
   }

   /**
    * Classifies a node from the copy info of its links. Any link without a source gives NONE;
    * otherwise any rename gives RENAME; otherwise COPY. No links, hidden refs or a missing commit
    * id also give NONE. For example, a rename link plus a copy link gives RENAME, and adding a
    * link with a null source turns that into NONE.
    */
   @NotNull
   protected ChangeType computeChangeType(GraphNode node) {
      if (this.model.showRefs && node.getCommitId() != null) {
         List links = GraphNode.getLinks(node);
         boolean hasUnchanged = false;
         boolean hasRenamed = false;
         boolean hasCopied = false;

         for (GraphLink link : (List<GraphLink>) links) {
            CopyInfo source = link.getSource();
            if (source == null) {
               hasUnchanged = true;
            } else if (source.isCopy()) {
               hasCopied = true;
            } else {
               hasRenamed = true;
            }
         }

         if (hasUnchanged) {
            return ChangeType.NONE;
         } else if (hasRenamed) {
            return ChangeType.RENAME;
         } else if (hasCopied) {
            return ChangeType.COPY;
         } else {
            return ChangeType.NONE;
         }
      } else {
         return ChangeType.NONE;
      }
   }

   /**
    * Returns null, not an empty list, when refs are hidden or the node has no commit id. Otherwise
    * it returns a copy of either all links or only the selected ones.
    */
   @Nullable
   protected List getChangedFiles(GraphNode node, boolean selectedOnly) {
      if (this.model.showRefs && node.getCommitId() != null) {
         List links = GraphNode.getLinks(node);
         if (!selectedOnly) {
            return GraphLink.copyOf(links);
         } else {
            List selectedLinks = new ArrayList();

            for (GraphLink link : (List<GraphLink>) links) {
               if (link.isSelected()) {
                  selectedLinks.add(link);
               }
            }

            return GraphLink.copyOf(selectedLinks);
         }
      } else {
         return null;
      }
   }

   @Override
   @NotNull
   public Palette getPalette() {
      return this.model.colors;
   }

   /**
    * Appends the base description first, then the body text rendered by the formatter, with its
    * boolean argument passed as false.
    */
   public void appendDescription(GraphNode node, StringBuilder sb) {
      super.appendDescription(node, sb);
      DescriptionWriter writer = new DescriptionWriter();
      this.bodyFormatter.format(node, false, writer);
      sb.append(writer.toText());
   }

   protected void layoutNode(@NotNull GraphNode node, int index, @NotNull Cursor cursor,
         LayoutBounds cursorBounds) {
      // The position is saved before layoutContent runs, so the code can tell whether the content
      // advanced the cursor.
      int cursorX = cursor.getPosition();
      this.layoutContent(node, index, cursor, cursorBounds);
      // Only draw the label if the content did not advance the cursor
      if (cursor.getPosition() <= cursorX && !this.isLabelSuppressed(node, index)) {
         Label selectedLabel = Label.of(node);
         // The pending label comes from the label provider when one exists, and is null otherwise.
         Label pendingLabel = this.model.labelProvider != null ? this.model.labelProvider.getText() : null;
         // This is true only if paintNode marked the node as too wide earlier in the current paint
         // pass.
         boolean overflows = this.overflowingNodes.contains(node);
         GraphModel.drawLabel(selectedLabel, pendingLabel, this.decorations, overflows, cursor);
         // The trailer is laid out only along the label path.
         this.layoutTrailer(node, cursor);
      } else {
         return;
      }
   }

   /**
    * This overload and those below cast their argument to GraphNode and delegate. Any item that is
    * not a GraphNode throws ClassCastException.
    */
   @Override
   public void appendDescription(GraphItem item, StringBuilder sb) {
      this.appendDescription((GraphNode) item, sb);
   }

   @Override
   protected void layoutNode(@NotNull GraphItem item, int index, @NotNull Cursor cursor,
         LayoutBounds bounds) {
      this.layoutNode((GraphNode) item, index, cursor, bounds);
   }

   @Override
   @Nullable
   protected List getChangedFiles(GraphItem item, boolean selectedOnly) {
      return this.getChangedFiles((GraphNode) item, selectedOnly);
   }

   @Override
   @NotNull
   protected ChangeType computeChangeType(GraphItem item) {
      return this.computeChangeType((GraphNode) item);
   }

   @Override
   protected void paintNode(GraphItem node, int x, int y, int maxWidth, int height,
         GC gc, Color selectionFg, Color normalFg, Display display, IconSet icons,
         ExtraIcons extraIcons, Event event) {
      this.paintNode((GraphNode) node, x, y, maxWidth, height, gc, selectionFg, normalFg,
            display, icons, extraIcons, event);
   }

   @Override
   protected void layoutNode(@NotNull LinkItem node, int index, @NotNull Cursor cursor,
         LayoutBounds bounds) {
      this.layoutNode((GraphNode) node, index, cursor, bounds);
   }

   @Override
   protected void layoutNode(@NotNull TextItem node, int index, @NotNull Cursor cursor,
         LayoutBounds bounds) {
      this.layoutNode((GraphNode) node, index, cursor, bounds);
   }

   @Override
   public void appendDescription(TextItem node, StringBuilder sb) {
      this.appendDescription((GraphNode) node, sb);
   }
}
