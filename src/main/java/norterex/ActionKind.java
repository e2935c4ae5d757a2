package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of history rewrite an action performs; it names the rewrite in the reflog.
 */
final class ActionKind {
	private final String name;

	ActionKind(@NotNull String name) {
		this.name = name;
	}

	@NotNull String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
