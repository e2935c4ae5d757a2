package norterex;

/** Takes back the last edit of either side. */
final class UndoHandler extends ActionHandler
{
	private final CompareModel model;

	UndoHandler( CompareModel model )
	{
		this.model = model;
	}

	@Override
	protected void dispatchAction()
	{
		model.getUndoManager().undo();
	}

	@Override
	public boolean isEnabled()
	{
		return model.getUndoManager().canUndo();
	}
}
