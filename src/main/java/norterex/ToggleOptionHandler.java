/*
 * An action that inverts a shared AtomicBoolean and then runs a callback; its check state reads
 * the same flag.
 */
package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

/** Switches a boolean option and tells about the change. */
final class ToggleOptionHandler extends ActionHandler
{
	private final AtomicBoolean option;
	private final Runnable onChanged;

	ToggleOptionHandler( AtomicBoolean option, Runnable onChanged )
	{
		this.option = option;
		this.onChanged = onChanged;
	}

	@Override
	protected void dispatchAction()
	{
		option.set( !option.get() );
		// Runs after the flip, so the callback sees the new value.
		onChanged.run();
	}

	@Override
	public Boolean getChecked()
	{
		return option.get();
	}
}
