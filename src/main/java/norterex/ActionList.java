package norterex;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of actions, e.g. of a toolbar. */
final class ActionList
{
	private final List<ActionKey> keys = new ArrayList<>();

	void add( ActionKey key )
	{
		keys.add( key );
	}
}
