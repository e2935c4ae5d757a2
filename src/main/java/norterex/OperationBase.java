/*
 * Gives an action item a fixed title and description and runs its one operation on the drag source
 * when executed; subclasses supply only runOperation. Every result is logged, and a failure is
 * also shown as an error under the title while the action's window still exists.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An offered action that runs one repository operation; a failure is shown in the action's
 * window.
 */
abstract class OperationBase implements ActionItem {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.dnd");

	private final String title;
	private final String description;
	private final DragSource dragSource;
	private final ActionContext options;

	protected OperationBase(@NotNull String title, @NotNull String description, @NotNull DragSource dragSource, @NotNull ActionContext options) {
		this.title = title;
		this.description = description;
		this.dragSource = dragSource;
		this.options = options;
	}

	protected abstract @NotNull Result runOperation(@NotNull DragSource source, @NotNull Progress progress);

	@Override
	public @NotNull String getTitle() {
		return title;
	}

	@Override
	public @NotNull String getDescription() {
		return description;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean needsConfirmation() {
		return false;
	}

	@Override
	public void execute() {
		// Runs on the calling thread; progress messages go to the debug log.
		Result result = runOperation(dragSource, new Progress(LOG::debug));
		LOG.debug(description + ": " + result);
		Shell window = options.getWindow();
		// The window may be null or already disposed by the time the operation ends; then the
		// failure is only logged.
		if (!result.isOk() && window != null && !window.isDisposed()) {
			DropPolicy.showError(window, title, result.getMessage());
		}
	}

	@Override
	public String toString() {
		return description;
	}
}
