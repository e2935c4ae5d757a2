package norterex;

import org.jetbrains.annotations.NotNull;

public final class Labels {
	private Labels() {
	}

	/**
	 * The label of a command that opens a dialog: "New Group" gives "New Group...".
	 */
	@NotNull
	public static String dialogLabel(@NotNull String text) {
		return text + "...";
	}
}
