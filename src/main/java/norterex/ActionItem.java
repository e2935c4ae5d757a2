package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One action a drop in the log offers: shown by its title, asked for first where it needs
 * confirmation, then executed.
 */
interface ActionItem {
	@NotNull String getTitle();

	@NotNull String getDescription();

	boolean isAvailable();

	boolean needsConfirmation();

	void execute();
}
