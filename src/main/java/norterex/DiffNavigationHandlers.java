/*
 * Builds the previous and next difference actions over a compare model. Each one navigates in its
 * direction, and is enabled only while the current editor finds a change line that way.
 */
package norterex;

/** The handlers that move the caret to the previous or next difference. */
final class DiffNavigationHandlers
{
	private DiffNavigationHandlers()
	{
	}

	static ActionHandler createPrevious( CompareModel model )
	{
		return create( model, false );
	}

	static ActionHandler createNext( CompareModel model )
	{
		return create( model, true );
	}

	private static ActionHandler create( CompareModel model, boolean forward )
	{
		return new ActionHandler()
		{
			@Override
			protected void dispatchAction()
			{
				model.navigate( forward );
			}

			@Override
			public boolean isEnabled()
			{
				return model.getCurrentEditor().findChangeLine( forward ) >= 0;
			}
		};
	}
}
