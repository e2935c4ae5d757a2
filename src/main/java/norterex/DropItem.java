package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dragged object: a ref or HEAD drag (a DropHelper) taken from a row entry, or the commit
 * node itself when the entry is null.
 */
final class DropItem extends GraphEntry {
	DropItem(@NotNull Object value, @Nullable GraphEntry entry) {
		super(value, entry != null ? entry.getCommitId() : value instanceof GraphNode node ? node.getCommitId() : null);
	}
}
