package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository line a log node belongs to. The log of one repository puts all nodes on
 * DEFAULT; commits may only be moved or rebased between nodes of compatible lines.
 */
final class BranchRef {
	static final BranchRef DEFAULT = new BranchRef("");

	private final String name;

	BranchRef(@NotNull String name) {
		this.name = name;
	}

	/**
	 * True for a known line; DEFAULT counts only when allowDefault is set.
	 */
	static boolean isCompatible(@Nullable BranchRef branchRef, boolean allowDefault) {
		return branchRef != null && (allowDefault || !DEFAULT.equals(branchRef));
	}

	static boolean isCompatible(@Nullable BranchRef a, @Nullable BranchRef b) {
		return a != null && a.equals(b);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BranchRef other && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name.isEmpty() ? "<default>" : name;
	}
}
