package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the actions of the repository tree work on: its selection, and whether a command runs.
 */
public final class RepositoryViewContext implements SelectionModel {
	private final RepositorySelection selection;
	private int runningCommands;

	public RepositoryViewContext(@NotNull RepositorySelection selection) {
		this.selection = selection;
	}

	@NotNull
	public RepositorySelection getSelection() {
		return selection;
	}

	public boolean isProcessingCommand() {
		return runningCommands > 0;
	}

	/**
	 * Runs a command; meanwhile isProcessingCommand() is true.
	 */
	public void runCommand(@NotNull Runnable command) {
		runningCommands++;
		try {
			command.run();
		}
		finally {
			runningCommands--;
		}
	}

	@Override
	public void addSelectionListener(@NotNull Runnable listener) {
		selection.addSelectionListener(listener);
	}
}
