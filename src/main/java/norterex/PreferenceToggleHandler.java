/*
 * An action that flips one boolean preference and then has the model apply the preferences; the
 * checked state is read from the store on each call.
 */
package norterex;

/** Switches a boolean preference and lets the model show it. */
final class PreferenceToggleHandler extends ActionHandler
{
	private final CompareModel model;
	private final PreferenceStore preferences;
	private final String key;
	private final boolean defaultValue;

	PreferenceToggleHandler( CompareModel model, PreferenceStore preferences, String key, boolean defaultValue )
	{
		this.model = model;
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	protected void dispatchAction()
	{
		// Stores the inverse of the current value, so the first toggle of an unset key stores the
		// opposite of defaultValue.
		preferences.setBoolean( key, !getChecked() );
		model.applyPreferences();
	}

	@Override
	public Boolean getChecked()
	{
		return preferences.getBoolean( key, defaultValue );
	}
}
