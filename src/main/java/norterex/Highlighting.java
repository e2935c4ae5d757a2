package norterex;

import org.jetbrains.annotations.Nullable;

/** Which block the editors emphasize: the one at the caret. */
final class Highlighting
{
	static final Highlighting NONE = new Highlighting( null );

	@Nullable
	final BlockRange current;

	Highlighting( @Nullable BlockRange current )
	{
		this.current = current;
	}
}
