package norterex;

/** Reads both files again, dropping unsaved changes. */
final class ReloadHandler extends ActionHandler
{
	private final CompareModel model;

	ReloadHandler( CompareModel model )
	{
		this.model = model;
	}

	@Override
	protected void dispatchAction()
	{
		model.load();
	}
}
