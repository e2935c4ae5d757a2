package norterex;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/**
 * Which refs the log shows: branches, remote branches and tags always; other refs (e.g.
 * refs/notes, refs/pull) only with log.graph.ref.showOther. The stash is shown as stash rows.
 */
final class RefFilter {
	private final boolean showOther;

	RefFilter(boolean showOther) {
		this.showOther = showOther;
	}

	static @NotNull RefFilter defaults() {
		return new RefFilter(new ShowOtherRefsProp().isEnabled());
	}

	boolean accepts(@NotNull String fullName) {
		if (fullName.equals(Constants.R_STASH)) {
			return false;
		}
		if (fullName.startsWith(Constants.R_HEADS) || fullName.startsWith(Constants.R_REMOTES) || fullName.startsWith(Constants.R_TAGS)) {
			return true;
		}
		return showOther;
	}
}
