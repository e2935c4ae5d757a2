package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The graph geometry and whether labels are shown.
 */
record RenderSettings(@NotNull GraphStyle style, boolean showLabels) {
}
