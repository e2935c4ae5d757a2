package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the log was read from: the refs, the extra commit ids (stashes) and the auxiliary ids.
 */
final class GraphRoots {
	private final Set rootRefs;
	private final Set rootIds;
	private final Set auxIds;

	GraphRoots(@NotNull Set rootRefs, @NotNull Set rootIds, @NotNull Set auxIds) {
		this.rootRefs = rootRefs;
		this.rootIds = rootIds;
		this.auxIds = auxIds;
	}

	@NotNull Set getRootRefs() {
		return rootRefs;
	}

	@NotNull Set getRootIds() {
		return rootIds;
	}

	@NotNull Set getAuxIds() {
		return auxIds;
	}
}
