package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action whose state and effect depend on a context. In UpdateMode.changing it is told of
 * every change of its context (which must be a SelectionModel).
 */
public abstract class ContextAction<C> extends UiAction {
	private final C context;

	protected ContextAction(@NotNull C context) {
		this.context = context;
	}

	protected abstract boolean canExecute(@NotNull C context);

	protected abstract void execute(@NotNull C context);

	protected boolean isVisible(@NotNull C context) {
		return true;
	}

	/**
	 * Actions of a higher priority come later in a menu.
	 */
	protected int priority(@NotNull C context) {
		return 0;
	}

	@NotNull
	public C getContext() {
		return context;
	}

	public int getPriority() {
		return priority(context);
	}

	public void setUpdateMode(@NotNull UpdateMode mode) {
		((SelectionModel) context).addSelectionListener(this::contextChanged);
	}

	public void contextChanged() {
		update();
	}

	@Override
	protected boolean checkEnabled() {
		return canExecute(context);
	}

	@Override
	public boolean isVisible() {
		return isVisible(context);
	}

	@Override
	protected void perform() {
		execute(context);
	}
}
