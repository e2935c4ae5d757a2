package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class PrevDiffActivator extends DiffActivator
{
	final ApplyCommands commands;

	PrevDiffActivator( ApplyCommands applyCommands, ActionKey key, Consumer<Runnable> consumer )
	{
		super( applyCommands, key, consumer );
		commands = applyCommands;
	}

	@Override
	@Nullable
	protected Runnable getPrimaryAction( int currentOffset )
	{
		return commands.unifiedSelectionAction( false );
	}

	@Override
	@Nullable
	protected Runnable getSecondaryAction( int currentOffset, boolean isLeft )
	{
		// Only the right editor has a secondary action: it applies toward the left. With the left
		// editor focused, nothing runs.
		return isLeft ? null : commands.sideSelectionAction( false );
	}
}
