/*
 * Applies a whole changed block toward the left. In the unified pane only right-side hunk lines
 * qualify; in the split view it acts only when the secondary call is not for the left side.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ApplyBlockLeftCommand extends DiffActivator {
    final ApplyCommands owner;

    ApplyBlockLeftCommand(ApplyCommands applyCommands, ActionKey key, Consumer consumer) {
        this.owner = applyCommands;
        super(applyCommands, key, consumer);
    }

    @Override
    @Nullable
    protected Runnable getPrimaryAction(int line) {
        return owner.unifiedBlockAction(line, false, true);
    }

    @Override
    @Nullable
    protected Runnable getSecondaryAction(int line, boolean left) {
        return left ? null : owner.sideBlockAt(line, false);
    }
}
