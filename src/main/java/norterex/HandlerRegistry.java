package norterex;

/** Where a window's handlers are registered: its action registry with its undo history. */
final class HandlerRegistry
{
	private final ActionRegistry actionRegistry;
	private final UndoManager undoManager;

	HandlerRegistry( ActionRegistry actionRegistry, UndoManager undoManager )
	{
		this.actionRegistry = actionRegistry;
		this.undoManager = undoManager;
	}

	void register( ActionKey key, ActionHandler handler )
	{
		actionRegistry.register( key, handler, undoManager );
	}

	ActionRegistry getActionRegistry()
	{
		return actionRegistry;
	}

	UndoManager getUndoManager()
	{
		return undoManager;
	}
}
