/*
 * Declares the boolean setting, false by default, that lets computeDrop add rebase actions even
 * after a move or squash item was offered.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescB;

class OfferAdvancedOpsOnAncestorsProp extends com.syntevo.q.core.prop.@QPropDescB(
		key = "log.graph.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors",
		def = false,
		needsRestart = false,
		alternates = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors",
		desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors.") BooleanProp {
}
