package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the objects dragged from a log row and accepts objects dropped onto a node.
 */
interface DraggableSource {
	@NotNull List createDraggableObjects(@NotNull Object object, int mouseX);

	/**
	 * @param dropObjects what lies under the drop point in the target row
	 * @return whether the drop would offer anything
	 */
	boolean tryAdd(@NotNull List dragged, @NotNull List dropObjects, @NotNull GraphNode target, boolean prepend);

	void add(@NotNull List dragged, @NotNull List dropObjects, @NotNull GraphNode target, boolean prepend);
}
