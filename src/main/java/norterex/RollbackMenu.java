package norterex;

/** Keeps the Undo and Redo items in step with the undo history. */
final class RollbackMenu
{
	private final UndoManager undoManager;

	RollbackMenu( UndoManager undoManager )
	{
		this.undoManager = undoManager;
	}

	void install( MenuManager menus )
	{
		undoManager.addListener( menus::update );
	}
}
