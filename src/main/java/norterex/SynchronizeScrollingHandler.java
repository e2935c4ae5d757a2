package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

/** Switches synchronized scrolling; switched on, the right editor follows the left one at once. */
final class SynchronizeScrollingHandler extends ActionHandler
{
	private final CompareModel model;
	private final AtomicBoolean option;

	SynchronizeScrollingHandler( CompareModel model, AtomicBoolean option )
	{
		this.model = model;
		this.option = option;
	}

	@Override
	protected void dispatchAction()
	{
		option.set( !option.get() );
		model.saveSettings();
		if ( option.get() )
			model.synchronizeScrolling( true );
	}

	@Override
	public Boolean getChecked()
	{
		return option.get();
	}
}
