/*
 * Picks a key-bound action by checking focus in a fixed order (unified editor, then left, then
 * right) and asking the subclass for the action at that editor's caret offset. The unified editor
 * wins when more than one reports focus. Nothing reaches the callback when no editor has focus or
 * the subclass returns null.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Action handler which picks its action depending on which editor has the focus.
 */
abstract class DiffActivator extends ActionHandler
{
	private final Consumer<Runnable> callback;
	final ApplyCommands commands;

	@Nullable
	protected abstract Runnable getPrimaryAction( int currentOffset );

	@Nullable
	protected abstract Runnable getSecondaryAction( int currentOffset, boolean isLeft );

	protected DiffActivator( ApplyCommands commands, ActionKey actionKey, Consumer<Runnable> callback )
	{
		this.commands = commands;
		setActionKey( actionKey );
		this.callback = Defaults.orDefault( callback, DiffController.defaultRunner );
	}

	@Override
	protected void dispatchAction()
	{
		Runnable action = null;
		if ( commands.unifiedEditor.hasFocus() )
			action = getPrimaryAction( commands.unifiedEditor.getCurrentOffset() );
		else if ( commands.leftEditor.hasFocus() )
			action = getSecondaryAction( commands.leftEditor.getCurrentOffset(), true );
		else if ( commands.rightEditor.hasFocus() )
			action = getSecondaryAction( commands.rightEditor.getCurrentOffset(), false );
		else
			return;
		// A null action means the subclass has nothing to do at this offset or on this side.
		if ( action != null )
			callback.accept( action );
	}
}
