package norterex;

/** Receives the actions chosen from a menu. */
public interface ActionEvent
{
	void actionPerformed( ActionKey key, ActionContext context );
}
