package norterex;

/** Stores the compare settings and computes the comparison again. */
final class CompareSettingsAction implements Runnable
{
	private final CompareSettings settings;
	private final CompareModel model;

	CompareSettingsAction( CompareSettings settings, CompareModel model )
	{
		this.settings = settings;
		this.model = model;
	}

	@Override
	public void run()
	{
		settings.save( model.getPreferences() );
		model.recompute();
	}
}
