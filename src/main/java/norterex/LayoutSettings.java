package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The parent order the log is laid out with; by default the merged parents come first, as in
 * `git log --graph`.
 */
final class LayoutSettings {
	private final @NotNull ParentOrder parentOrder;

	LayoutSettings(@NotNull ParentOrder parentOrder) {
		this.parentOrder = parentOrder;
	}

	static @NotNull LayoutSettings defaults() {
		return new LayoutSettings(ParentOrder.MERGE_PARENTS_FIRST);
	}

	@NotNull LayoutOptions toOptions() {
		return new LayoutOptions(parentOrder, null);
	}
}
