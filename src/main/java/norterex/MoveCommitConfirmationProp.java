/*
 * Declares the boolean setting, true by default, that makes a Move Commit started by drag-and-drop
 * ask for confirmation; squashes ask regardless.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescB;

class MoveCommitConfirmationProp extends com.syntevo.q.core.prop.@QPropDescB(
		key = "log.graph.dragAndDrop.moveCommitNeedsConfirmation",
		def = true,
		needsRestart = false,
		alternates = "log.dragAndDrop.moveCommitNeedsConfirmation",
		desc = "This option defines whether the Move Commit command triggered by drag-and-drop directly can be applied (`false`) or shows a confirmation popup (`true`).") BooleanProp {
	// empty
}
