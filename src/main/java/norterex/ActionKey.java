/*
 * Names an action by its string id alone. Equality, hash and text all come from the id, so two
 * keys created from the same string act as the same key in the registry's maps.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Identifies an action; menus, key bindings and handlers meet on it. */
public final class ActionKey
{
	@NotNull
	private final String id;

	private ActionKey( @NotNull String id )
	{
		this.id = id;
	}

	public static ActionKey create( @NotNull String id )
	{
		return new ActionKey( id );
	}

	@NotNull
	public String getId()
	{
		return id;
	}

	@Override
	public boolean equals( Object obj )
	{
		// Comparing ids rather than identity lets separately created keys match.
		return obj instanceof ActionKey && ((ActionKey) obj).id.equals( id );
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public String toString()
	{
		return id;
	}
}
