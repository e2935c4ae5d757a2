package norterex;

import org.eclipse.swt.dnd.DND;

/**
 * The kind of drop the user performs; only a plain (move) drop offers actions.
 */
enum DropMode {
	NORMAL, COPY, LINK;

	static DropMode of(int dndDetail) {
		if ((dndDetail & DND.DROP_COPY) != 0) {
			return COPY;
		}
		if ((dndDetail & DND.DROP_LINK) != 0) {
			return LINK;
		}
		return NORMAL;
	}
}
