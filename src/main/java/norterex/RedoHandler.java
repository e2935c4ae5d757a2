/*
 * An action that redoes through the model's undo manager and is enabled only while that manager
 * can redo.
 */
package norterex;

/** Makes the last undone edit again. */
final class RedoHandler extends ActionHandler
{
	private final CompareModel model;

	RedoHandler( CompareModel model )
	{
		this.model = model;
	}

	@Override
	protected void dispatchAction()
	{
		model.getUndoManager().redo();
	}

	@Override
	public boolean isEnabled()
	{
		return model.getUndoManager().canRedo();
	}
}
