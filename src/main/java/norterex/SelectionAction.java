package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a selection: shown when applicable to it, enabled when enabled for it.
 */
public abstract class SelectionAction extends UiAction {
	private final Object selection;

	protected SelectionAction(@NotNull Object selection) {
		this.selection = selection;
	}

	protected abstract boolean isEnabledFor(@NotNull Object selection);

	protected abstract void performFor(@NotNull Object selection);

	protected abstract boolean isApplicableTo(@NotNull Object selection);

	protected void refreshEnabled() {
		update();
	}

	@Override
	protected boolean checkEnabled() {
		return isEnabledFor(selection);
	}

	@Override
	public boolean isVisible() {
		return isApplicableTo(selection);
	}

	@Override
	protected void perform() {
		performFor(selection);
	}
}
