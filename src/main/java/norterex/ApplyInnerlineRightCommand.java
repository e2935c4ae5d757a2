/*
 * Applies the innerline change under the caret toward the right. In the unified pane only
 * left-side lines qualify; in the split view it acts only when the secondary call is for the left
 * side.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ApplyInnerlineRightCommand extends DiffActivator {
    final ApplyCommands owner;

    ApplyInnerlineRightCommand(ApplyCommands applyCommands, ActionKey key, Consumer consumer) {
        this.owner = applyCommands;
        super(applyCommands, key, consumer);
    }

    @Override
    protected Runnable getPrimaryAction(int line) {
        return owner.unifiedInnerlineAction(line, true, false);
    }

    @Override
    @Nullable
    protected Runnable getSecondaryAction(int line, boolean left) {
        return left ? owner.sideInnerlineAction(line, true) : null;
    }
}
