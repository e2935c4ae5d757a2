/*
 * Abstract base for painting log rows on an SWT PaintItem event. paintRow first draws the graph
 * column through beginPaint, then hands the x where content starts to the subclass's paintNode.
 * After that it clears the item's LayoutBounds and lays out the label with layoutNode through a
 * painting Cursor. Lane width, dot size and line width scale with context.scale, given in percent.
 * Subclasses supply the palette, changed files and change type; the LinkItem, TextItem and
 * description overloads only forward to the GraphItem forms.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints rows of the log: the lanes and dot of the graph column, then the row's icons and
 * content (paintNode, which measures it), then its label (layoutNode).
 */
abstract class GraphItemRenderer {
	protected final @NotNull RenderContext context;
	protected final @NotNull RenderSettings settings;

	GraphItemRenderer(@NotNull RenderContext context, @NotNull RenderSettings settings) {
		this.context = context;
		this.settings = settings;
	}

	/**
	 * Paints one row into the rectangle of a PaintItem event, up to the x right.
	 */
	void paintRow(@NotNull GraphItem item, int index, int laneCount, int right, @NotNull Event event) {
		GC gc = event.gc;
		Display display = event.display;
		boolean selected = (event.detail & SWT.SELECTED) != 0;
		int x = beginPaint(new PaintState(item, index, laneCount), event.detail, selected, gc, display, event);
		Color selectionFg = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		Color normalFg = selected ? selectionFg : display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		paintNode(item, x, event.y, right, event.height, gc, selectionFg, normalFg, display, context.icons, context.extraIcons, event);
		LayoutBounds bounds = item.getGraph();
		// Cleared before layout so the bounds record only what this paint lays out, starting from
		// the bounds' stored start.
		bounds.clear();
		layoutNode(item, index, new Cursor(gc, true, bounds.getStart(), event.y, event.height, right, bounds), bounds);
	}

	/**
	 * Paints the graph column of the row and returns the x where its content starts.
	 */
	protected int beginPaint(@NotNull PaintState state, int flags, boolean selected, GC gc, Display display, Event event) {
		gc.setFont(context.font);
		gc.setAntialias(SWT.ON);
		// Sizes are given at 100 %: laneWidth 14 at scale 150 gives 14*150/100 = 21 pixels, and
		// dotSize 8 gives 12.
		int laneWidth = settings.style().laneWidth() * context.scale / 100;
		int dot = settings.style().dotSize() * context.scale / 100;
		int x0 = event.x;
		// Line ends index this array: 0 is the row's top, 1 its middle, 2 its bottom.
		int[] ys = {event.y, event.y + event.height / 2, event.y + event.height};
		Palette palette = getPalette();
		int lineWidth = gc.getLineWidth();
		// Lines are at least 2 pixels wide, e.g. scale 150 gives max(2, 3) = 3; the previous width
		// is restored after the dot.
		gc.setLineWidth(Math.max(2, context.scale / 50));
		for (LaneLayouter.Line line : state.item().getLines()) {
			gc.setForeground(new Color(palette.lane(line.color())));
			// Each line joins lane centres: lane n's centre lies n*laneWidth + laneWidth/2 right
			// of the column's left edge.
			gc.drawLine(x0 + line.x1() * laneWidth + laneWidth / 2, ys[line.y1()], x0 + line.x2() * laneWidth + laneWidth / 2, ys[line.y2()]);
		}
		int cx = x0 + state.item().getLane() * laneWidth + laneWidth / 2;
		Color color = new Color(palette.lane(state.item().getLaneColor()));
		// A row without a commit id gets a hollow dot, filled with the list background and
		// outlined in the lane colour; a row with a commit gets a solid dot.
		if (state.item().getCommitId() == null) {
			gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.fillOval(cx - dot / 2, ys[1] - dot / 2, dot, dot);
			gc.setForeground(color);
			gc.drawOval(cx - dot / 2, ys[1] - dot / 2, dot, dot);
		} else {
			gc.setBackground(color);
			gc.fillOval(cx - dot / 2, ys[1] - dot / 2, dot, dot);
		}
		gc.setLineWidth(lineWidth);
		// Content starts one lane width per lane plus 4 pixels right of the column's edge; at
		// least one lane is reserved, so a row with no lanes is still indented.
		return x0 + Math.max(1, state.laneCount()) * laneWidth + 4;
	}

	protected abstract void paintNode(GraphItem node, int x, int y, int maxWidth, int height, GC gc, Color selectionFg, Color normalFg, Display display, IconSet icons, ExtraIcons extraIcons, Event event);

	protected abstract void layoutNode(@NotNull GraphItem item, int index, @NotNull Cursor cursor, LayoutBounds bounds);

	protected void layoutNode(@NotNull LinkItem item, int index, @NotNull Cursor cursor, LayoutBounds bounds) {
		layoutNode((GraphItem)item, index, cursor, bounds);
	}

	protected void layoutNode(@NotNull TextItem item, int index, @NotNull Cursor cursor, LayoutBounds bounds) {
		layoutNode((GraphItem)item, index, cursor, bounds);
	}

	/**
	 * Content that takes the label's place: the changed files of the row, if it lists any.
	 */
	protected void layoutContent(@NotNull GraphItem item, int index, @NotNull Cursor cursor, LayoutBounds bounds) {
		// false asks for all files, not only selected ones; null means the row lists none, and
		// nothing is drawn.
		List files = getChangedFiles(item, false);
		if (files != null) {
			for (GraphLink link : (List<GraphLink>)files) {
				cursor.text(link.path(), null, false);
			}
		}
	}

	protected boolean isLabelSuppressed(@NotNull GraphItem item, int index) {
		// The base ignores item and index and goes by the showLabels setting alone.
		return !settings.showLabels();
	}

	/**
	 * After the label: whether the row's file was renamed or copied.
	 */
	protected void layoutTrailer(@NotNull GraphItem item, @NotNull Cursor cursor) {
		// Any change type other than rename or copy adds nothing after the label.
		ChangeType type = computeChangeType(item);
		if (type == ChangeType.RENAME) {
			cursor.text("(renamed)", null, false);
		} else if (type == ChangeType.COPY) {
			cursor.text("(copied)", null, false);
		}
	}

	protected abstract @Nullable List getChangedFiles(GraphItem item, boolean selectedOnly);

	protected abstract @NotNull ChangeType computeChangeType(GraphItem item);

	public abstract @NotNull Palette getPalette();

	/**
	 * The row's commit id and refs.
	 */
	public void appendDescription(GraphItem item, StringBuilder sb) {
		if (item.getCommitId() != null) {
			sb.append("Commit: ").append(item.getCommitId().asString()).append('\n');
		}
		if (!item.getRefs().isEmpty()) {
			sb.append("Refs:   ");
			for (Ref ref : item.getRefs()) {
				sb.append(ref.getDisplayName()).append(' ');
			}
			sb.append('\n');
		}
	}

	public void appendDescription(TextItem item, StringBuilder sb) {
		appendDescription((GraphItem)item, sb);
	}
}
