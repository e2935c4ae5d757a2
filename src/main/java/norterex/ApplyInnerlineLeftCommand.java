/*
 * Applies the innerline change under the caret toward the left. In the unified pane only
 * right-side lines qualify; in the split view it acts only when the secondary call is not for the
 * left side.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ApplyInnerlineLeftCommand extends DiffActivator {
    final ApplyCommands owner;

    ApplyInnerlineLeftCommand(ApplyCommands applyCommands, ActionKey key, Consumer consumer) {
        this.owner = applyCommands;
        super(applyCommands, key, consumer);
    }

    @Override
    protected Runnable getPrimaryAction(int line) {
        return owner.unifiedInnerlineAction(line, false, true);
    }

    @Override
    @Nullable
    protected Runnable getSecondaryAction(int line, boolean left) {
        return left ? null : owner.sideInnerlineAction(line, false);
    }
}
