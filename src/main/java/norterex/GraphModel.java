package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of the log view and what the renderer needs to paint them. {@code model} is the row
 * list (this model itself).
 */
final class GraphModel {
	static final DenoteSignedCommitsProp signedCommits = new DenoteSignedCommitsProp();

	final GraphModel model = this;
	final @NotNull Palette colors;
	final boolean showRefs;
	final @NotNull NodeLayout nodeLayout = new NodeLayout();
	@Nullable LabelProvider labelProvider;
	private List<GraphNode> rows = List.of();
	private int laneCount;

	GraphModel(@NotNull Palette colors, boolean showRefs) {
		this.colors = colors;
		this.showRefs = showRefs;
	}

	void setRows(@NotNull List<GraphNode> rows) {
		this.rows = rows;
		int lanes = 0;
		for (GraphNode node : rows) {
			lanes = Math.max(lanes, node.getLane() + 1);
			for (LaneLayouter.Line line : node.getLines()) {
				lanes = Math.max(lanes, Math.max(line.x1(), line.x2()) + 1);
			}
		}
		laneCount = lanes;
	}

	int size() {
		return rows.size();
	}

	int getLaneCount() {
		return laneCount;
	}

	public @Nullable GraphNode getNode(int index) {
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	/**
	 * Draws the pending label (e.g. while it is edited) if there is one, else the row's own label:
	 * its refs, then its text, shortened when the row overflows.
	 */
	static void drawLabel(@Nullable Label selected, @Nullable Label pending, @NotNull Decorations decorations, boolean overflows, @NotNull Cursor cursor) {
		Label label = pending != null ? pending : selected;
		if (label == null) {
			return;
		}
		decorations.drawRefs(label, cursor);
		cursor.text(label.text(), label.bold() ? decorations.context.boldFont : null, overflows);
	}

	/**
	 * Supplies a label that replaces the row's own one.
	 */
	interface LabelProvider {
		@Nullable Label getText();
	}

	/**
	 * Lays a node's row out from x, painting it or only measuring (dryRun); returns where it
	 * ends.
	 */
	static final class NodeLayout {
		private GraphItemRenderer renderer;

		void setRenderer(@NotNull GraphItemRenderer renderer) {
			this.renderer = renderer;
		}

		int measure(@NotNull GraphNode node, int x, int y, int maxWidth, boolean dryRun, @NotNull Event event) {
			LayoutBounds bounds = node.getGraph();
			bounds.setStart(x);
			Cursor cursor = new Cursor(event.gc, !dryRun, x, y, event.height, maxWidth, bounds);
			renderer.layoutNode(node, node.getIndex(), cursor, bounds);
			return cursor.getPosition();
		}
	}
}
