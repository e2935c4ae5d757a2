package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The row being painted: its item, its index and how many lanes the graph column holds.
 */
record PaintState(@NotNull GraphItem item, int index, int laneCount) {
}
