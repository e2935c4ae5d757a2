package norterex;

/** The handlers that place the left editor beside or over the right one. */
final class LayoutHandlers
{
	private LayoutHandlers()
	{
	}

	static ActionHandler createBeside( CompareModel model )
	{
		return create( model, true );
	}

	static ActionHandler createOver( CompareModel model )
	{
		return create( model, false );
	}

	private static ActionHandler create( CompareModel model, boolean beside )
	{
		return new ActionHandler()
		{
			@Override
			protected void dispatchAction()
			{
				model.setLayout( beside );
			}

			@Override
			public Boolean getChecked()
			{
				return model.isBeside() == beside;
			}
		};
	}
}
