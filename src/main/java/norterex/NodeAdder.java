package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drop target side of the log: dragged objects offered to or dropped on a row (and optionally
 * on one entry of that row).
 */
interface NodeAdder {
	boolean tryAddNodes(@NotNull List list, int index);

	boolean tryAddNodesAt(@NotNull List list, int lineIndex, int entryIndex);

	void addNodes(@NotNull List nodes, int index);

	void addNodesAt(@NotNull List nodes, int index, int entryIndex);
}
