package norterex;

/** Switches the change frames of the display options and shows the result. */
final class DisplayOptionAction implements Runnable
{
	private final MarkOptions options;
	private final CompareModel model;

	DisplayOptionAction( MarkOptions options, CompareModel model )
	{
		this.options = options;
		this.model = model;
	}

	boolean isChecked()
	{
		return options.showChangeFrames.get();
	}

	@Override
	public void run()
	{
		options.showChangeFrames.set( !options.showChangeFrames.get() );
		model.applyDisplayOptions();
	}
}
