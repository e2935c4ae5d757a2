package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Records which new commit replaced which old one while history is rewritten.
 */
final class Mapper {
	private final Map<ObjectId, ObjectId> rewritten = new LinkedHashMap<>();

	void put(@NotNull ObjectId oldId, @NotNull ObjectId newId) {
		rewritten.put(oldId.copy(), newId.copy());
	}
}
