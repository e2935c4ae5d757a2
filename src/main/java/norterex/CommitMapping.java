/*
 * Groups values by commit id in insertion-ordered sets. put creates an id's set on first use and
 * adds the value, and a duplicate value is kept once. get hands back a read-only view.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a commit id to a set of values (e.g. the stash groups made on that commit).
 */
final class CommitMapping {
	private static final CommitMapping EMPTY = new CommitMapping(Collections.emptyMap());

	private final Map<CommitId, Set> map;

	private CommitMapping(Map<CommitId, Set> map) {
		this.map = map;
	}

	static @NotNull CommitMapping create() {
		return new CommitMapping(new HashMap<>());
	}

	static @NotNull CommitMapping empty() {
		return EMPTY;
	}

	@NotNull Set get(@Nullable CommitId id) {
		Set values = map.get(id);
		// An id with no values, null included, yields an empty set rather than null.
		return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
	}

	@NotNull Set<CommitId> keys() {
		return map.keySet();
	}

	void put(@NotNull CommitId id, @NotNull Object value) {
		map.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(value);
	}
}
