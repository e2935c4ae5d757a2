package norterex;

import org.jetbrains.annotations.Nullable;

/** Carries out one action. A toggle reports its state by {@link #getChecked()}. */
public abstract class ActionHandler
{
	@Nullable
	private ActionKey actionKey;

	protected abstract void dispatchAction();

	protected void setActionKey( @Nullable ActionKey actionKey )
	{
		this.actionKey = actionKey;
	}

	@Nullable
	public ActionKey getActionKey()
	{
		return actionKey;
	}

	public boolean isEnabled()
	{
		return true;
	}

	/** Returns the state of a toggle, or null for a plain action. */
	@Nullable
	public Boolean getChecked()
	{
		return null;
	}

	public final void perform()
	{
		if ( isEnabled() )
			dispatchAction();
	}
}
