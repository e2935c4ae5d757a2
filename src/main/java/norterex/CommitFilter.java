package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which commits the log reads: the matched commits of a search (none by default), the mode and
 * the limit.
 */
final class CommitFilter {
	private final @NotNull CommitMapping matches;
	private final @NotNull CommitFilterMode mode;
	private final @NotNull CommitLimit limit;

	private CommitFilter(@NotNull CommitMapping matches, @NotNull CommitFilterMode mode, @NotNull CommitLimit limit) {
		this.matches = matches;
		this.mode = mode;
		this.limit = limit;
	}

	static @NotNull CommitFilter create(@NotNull CommitMapping matches, @NotNull CommitFilterMode mode, @NotNull CommitLimit limit) {
		return new CommitFilter(matches, mode, limit);
	}

	@NotNull CommitLimit getLimit() {
		return limit;
	}
}
