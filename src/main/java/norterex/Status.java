package norterex;

import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;

/**
 * The state of a repository or of a node's operation; a blocking status refuses drops that
 * rewrite history.
 */
enum Status {
	SAFE(false), CONFLICTS(true), MERGING(true), REBASING(true), CHERRY_PICKING(true), REVERTING(true), BISECTING(true);

	private final boolean blocking;

	Status(boolean blocking) {
		this.blocking = blocking;
	}

	boolean isBlocking() {
		return blocking;
	}

	static @NotNull Status of(@NotNull RepositoryState state) {
		return switch (state) {
			case SAFE, BARE -> SAFE;
			case MERGING, MERGING_RESOLVED, APPLY -> MERGING;
			case CHERRY_PICKING, CHERRY_PICKING_RESOLVED -> CHERRY_PICKING;
			case REVERTING, REVERTING_RESOLVED -> REVERTING;
			case BISECTING -> BISECTING;
			default -> REBASING;
		};
	}
}
