package norterex;

/** Switches Ignore Whitespace of the compare settings and tells about the change. */
final class IgnoreWhitespaceHandler extends ActionHandler
{
	private final CompareSettings settings;
	private final Runnable onChanged;

	IgnoreWhitespaceHandler( CompareSettings settings, Runnable onChanged )
	{
		this.settings = settings;
		this.onChanged = onChanged;
	}

	@Override
	protected void dispatchAction()
	{
		settings.getIgnoreWhitespace().set( !settings.getIgnoreWhitespace().get() );
		onChanged.run();
	}

	@Override
	public Boolean getChecked()
	{
		return settings.getIgnoreWhitespace().get();
	}
}
