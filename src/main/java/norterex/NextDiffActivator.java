package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class NextDiffActivator extends DiffActivator
{
	final ApplyCommands commands;

	NextDiffActivator( ApplyCommands applyCommands, ActionKey key, Consumer<Runnable> consumer )
	{
		super( applyCommands, key, consumer );
		commands = applyCommands;
	}

	@Override
	@Nullable
	protected Runnable getPrimaryAction( int currentOffset )
	{
		return commands.unifiedSelectionAction( true );
	}

	@Override
	@Nullable
	protected Runnable getSecondaryAction( int currentOffset, boolean isLeft )
	{
		// Only the left editor has a secondary action: it applies toward the right. With the right
		// editor focused, nothing runs.
		return isLeft ? commands.sideSelectionAction( true ) : null;
	}
}
