/*
 * Applies a whole changed block toward the right. In the unified pane only left-side hunk lines
 * qualify; in the split view it acts only when the secondary call is for the left side.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ApplyBlockRightCommand extends DiffActivator {
    final ApplyCommands owner;

    ApplyBlockRightCommand(ApplyCommands applyCommands, ActionKey key, Consumer consumer) {
        this.owner = applyCommands;
        super(applyCommands, key, consumer);
    }

    @Override
    @Nullable
    protected Runnable getPrimaryAction(int line) {
        return owner.unifiedBlockAction(line, true, false);
    }

    @Override
    @Nullable
    protected Runnable getSecondaryAction(int line, boolean left) {
        return left ? owner.sideBlockAt(line, true) : null;
    }
}
