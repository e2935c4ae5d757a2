/*
 * Applies the single line at the given position toward the left. In the unified pane only
 * right-side lines qualify; in the split view it acts only when the secondary call is not for the
 * left side.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ApplyLineLeftCommand extends DiffActivator {
    final ApplyCommands owner;

    ApplyLineLeftCommand(ApplyCommands applyCommands, ActionKey key, Consumer consumer) {
        this.owner = applyCommands;
        super(applyCommands, key, consumer);
    }

    @Override
    @Nullable
    protected Runnable getPrimaryAction(int line) {
        return owner.unifiedLineAction(line, false, true);
    }

    @Override
    @Nullable
    protected Runnable getSecondaryAction(int line, boolean left) {
        return left ? null : owner.sideLineAction(line, false);
    }
}
