/*
 * Declares the boolean setting, true by default and applied without restart, that lets
 * buildDraggables also drag the commit when a ref is dragged in advanced mode.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescB;

class DraggingRefAlsoDragsCommitProp extends com.syntevo.q.core.prop.@QPropDescB(
		key = "log.graph.dragAndDrop.draggingARefShouldAlsoDragCommit",
		def = true,
		needsRestart = false,
		alternates = "log.dragAndDrop.draggingARefShouldAlsoDragCommit",
		desc = "If `true`, dragging a ref also drags the commit. If `false`, only the ref is dragged. (Does not apply to the Standard window.)") BooleanProp {
}
