/*
 * Selection strategy that leaves ancestor lists unchanged: createSelector wraps an identity
 * processor in a ConstantProcessorSelector, so every commit gets the same processor and applying a
 * node does nothing. The allCommits set is only null-checked and never read.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class AsIsStrategy implements SelectionStrategy {
    @Override
    @NotNull
    public Object self() {
        if (this == null) {
            reportNull(0);
        }

        return this;
    }

    @Override
    @NotNull
    public AncestorProcessorSelector createSelector(@NotNull Set allCommits) {
        if (allCommits == null) {
            reportNull(1);
        }

        // Returns the very array it receives, so no ancestor is dropped or reordered.
        AncestorProcessor identityProcessor = (node, ancestors) -> {
            return ancestors;
        };
        return new ConstantProcessorSelector(this, identityProcessor);
    }

    @Override
    public String toString() {
        return "as-is";
    }

    /**
     * Turns an index into an exception: index 1, the allCommits argument, gives
     * IllegalArgumentException, and any other index gives IllegalStateException about a null
     * return.
     */
    private static void reportNull(int index) {
        String format;
        Object[] args;
        switch (index) {
            case 1:
                format = "Argument %s for @NotNull parameter must not be null";
                args = new Object[]{"0"};
                break;
            default:
                format = "@NotNull method must not return null";
                args = new Object[0];
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 1:
                exception = new IllegalArgumentException(message);
                break;
            default:
                exception = new IllegalStateException(message);
                break;
        }

        throw exception;
    }
}
