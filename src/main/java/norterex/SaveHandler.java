/*
 * Saves the compare model when the action runs, and stays enabled only while the model reports
 * unsaved changes.
 */
package norterex;

/** Saves the changed sides. */
final class SaveHandler extends ActionHandler
{
	private final CompareModel model;

	SaveHandler( CompareModel model )
	{
		this.model = model;
	}

	@Override
	protected void dispatchAction()
	{
		model.save();
	}

	@Override
	public boolean isEnabled()
	{
		return model.isDirty();
	}
}
