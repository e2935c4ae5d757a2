/*
 * An action handler that, when dispatched, asks the compare model to close.
 */
package norterex;

/** Closes the compare window. */
final class CloseHandler extends ActionHandler
{
	private final CompareModel model;

	CloseHandler( CompareModel model )
	{
		this.model = model;
	}

	@Override
	protected void dispatchAction()
	{
		model.close();
	}
}
