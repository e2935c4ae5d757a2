package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives every node of an ordered list its lane and the lines drawn in its row. A lane holds the
 * node it waits for; a node takes the leftmost lane waiting for it (other lanes waiting for it
 * join it), or a free lane. Its first child continues in its lane (a lane on the right waiting for
 * it joins it), other children join the lane waiting for them or open a new one. A virtual child gets a short stub only.
 */
final class LaneLayouter {

	/**
	 * A line of a row from lane x1 to lane x2; y is 0 for the top, 1 for the middle and 2 for the
	 * bottom of the row.
	 */
	record Line(int x1, int y1, int x2, int y2, int color) {
	}

	private LaneLayouter() {
	}

	static List layout(@NotNull List nodes, @NotNull NodeOrdering ordering, @NotNull LaneFactory laneFactory, @NotNull Set usedLanes, @Nullable LayoutDebugWriter debug) {
		List<GraphNode> waiting = new ArrayList<>();
		List<Integer> colors = new ArrayList<>();
		int row = 0;
		for (GraphNode node : (List<GraphNode>)nodes) {
			List<Line> lines = new ArrayList<>();
			int lane = waiting.indexOf(node);
			if (lane < 0) {
				lane = freeLane(waiting, colors, ordering, -1);
				colors.set(lane, laneFactory.nextColor());
			} else {
				lines.add(new Line(lane, 0, lane, 1, colors.get(lane)));
			}
			int color = colors.get(lane);
			for (int l = 0; l < waiting.size(); l++) {
				GraphNode w = waiting.get(l);
				if (l == lane || w == null) {
					continue;
				}
				if (w == node) {
					lines.add(new Line(l, 0, lane, 1, colors.get(l)));
					waiting.set(l, null);
				} else {
					lines.add(new Line(l, 0, l, 2, colors.get(l)));
				}
			}
			waiting.set(lane, null);
			List<GraphNode> children = node.getChildren();
			for (int i = 0; i < children.size(); i++) {
				GraphNode child = children.get(i);
				if (child.isVirtual()) {
					lines.add(new Line(lane, 1, lane, 2, color));
					continue;
				}
				int target = waiting.indexOf(child);
				if (i == 0 && target > lane) {
					// The first child stays in this lane; the lane on the right that waited for it joins it.
					lines.set(lines.indexOf(new Line(target, 0, target, 2, colors.get(target))), new Line(target, 0, lane, 2, colors.get(target)));
					waiting.set(target, null);
					target = -1;
				}
				if (target < 0) {
					target = i == 0 ? lane : freeLane(waiting, colors, ordering, lane);
					if (target != lane) {
						colors.set(target, laneFactory.nextColor());
					}
					waiting.set(target, child);
				}
				lines.add(new Line(lane, 1, target, 2, colors.get(target)));
			}
			while (!waiting.isEmpty() && waiting.getLast() == null) {
				waiting.removeLast();
				colors.removeLast();
			}
			node.setLanes(lane, color, lines);
			for (Line line : lines) {
				usedLanes.add(Math.max(line.x1(), line.x2()));
			}
			usedLanes.add(lane);
			if (debug != null) {
				debug.row(row, node, lines);
			}
			row++;
		}
		if (debug != null) {
			debug.finish();
		}
		return nodes;
	}

	private static int freeLane(List<GraphNode> waiting, List<Integer> colors, NodeOrdering ordering, int except) {
		if (ordering.isReuseLanes()) {
			for (int l = 0; l < waiting.size(); l++) {
				if (waiting.get(l) == null && l != except) {
					return l;
				}
			}
		}
		waiting.add(null);
		colors.add(0);
		return waiting.size() - 1;
	}
}
