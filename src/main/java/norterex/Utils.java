package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rules shared by the log's drag and drop.
 */
final class Utils {
	private Utils() {
	}

	/**
	 * Nothing is dropped onto a virtual node or a stash commit.
	 */
	static boolean blocksDrop(@NotNull GraphNode node) {
		return node.isVirtual() || node.getStashGroupId() != null;
	}
}
