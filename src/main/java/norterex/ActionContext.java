package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/** Where an action runs: its window, the control it was started from and the user it acts for. */
public final class ActionContext
{
	@Nullable
	private final Shell window;
	@Nullable
	private final Object owner;
	@Nullable
	private final PersonIdent user;

	public ActionContext( @Nullable Shell window, @Nullable Object owner, @Nullable PersonIdent user )
	{
		this.window = window;
		this.owner = owner;
		this.user = user;
	}

	public static ActionContext forWindow( @Nullable Shell window, @Nullable Object owner )
	{
		return new ActionContext( window, owner, null );
	}

	@Nullable
	public Shell getWindow()
	{
		return window;
	}

	@Nullable
	public Object getOwner()
	{
		return owner;
	}

	/** The person to record, or null to take it from the repository's configuration. */
	@Nullable
	public PersonIdent getUser()
	{
		return user;
	}
}
