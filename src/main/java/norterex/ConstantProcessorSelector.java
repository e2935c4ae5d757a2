/*
 * Selector that hands out one fixed processor for every commit and does no work when a node is
 * applied.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConstantProcessorSelector implements AncestorProcessorSelector {
    final AncestorProcessor processor;

    /**
     * The strategy argument is accepted but not stored; only the processor is kept.
     */
    ConstantProcessorSelector(AsIsStrategy strategy, AncestorProcessor processor) {
        this.processor = processor;
    }

    @Override
    public AncestorProcessor processorFor(@NotNull CommitId forCommit) {
        if (forCommit == null) {
            reportNull(0);
        }

        return this.processor;
    }

    @Override
    public void applySelection(@NotNull GraphNode node) {
        if (node == null) {
            reportNull(1);
        }

    }

    /**
     * Any index produces the same IllegalArgumentException message.
     */
    private static void reportNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
}
