package norterex;

import java.util.BitSet;
import java.util.List;

/**
 * The lines of each side that stay visible when a diff is compacted: the lines around each hunk
 * (and the hunk's own lines when changes are preserved); runs hidden between them are at least
 * the configured minimum size.
 */
final class ChangeMask {
    private final BitSet left;
    private final BitSet right;

    private ChangeMask(BitSet left, BitSet right) {
        this.left = left;
        this.right = right;
    }

    static ChangeMask create(DiffDocument document, List<LineRange> hunks, boolean preserveChanges, DiffContextConfig config) {
        return new ChangeMask(mark(document, hunks, preserveChanges, config, EditorSide.LEFT), mark(document, hunks, preserveChanges, config, EditorSide.RIGHT));
    }

    private static BitSet mark(DiffDocument document, List<LineRange> hunks, boolean preserveChanges, DiffContextConfig config, Pane side) {
        int count = document.getLineCount(side);
        int context = config.getContextLines();
        BitSet bits = new BitSet(count);
        for (LineRange hunk : hunks) {
            int start = hunk.startOf(side);
            int end = hunk.endOf(side) + 1;
            bits.set(Math.max(0, start - context), start);
            bits.set(end, Math.min(count, end + context));
            if (preserveChanges) {
                bits.set(start, end);
            }
        }
        // A hidden run shorter than the minimum size is shown as well.
        for (int from = bits.nextClearBit(0); from < count; from = bits.nextClearBit(from)) {
            int to = Math.min(count, bits.nextSetBit(from) < 0 ? count : bits.nextSetBit(from));
            if (to - from < config.getMinSize()) {
                bits.set(from, to);
            }
            from = to;
        }
        return bits;
    }

    BitSet getMask(Pane side) {
        return (BitSet) (side.isLeft() ? left : right).clone();
    }

    /**
     * A copy in which the given side's visible lines also include those of mask.
     */
    ChangeMask applyMask(BitSet mask, Pane side) {
        BitSet bits = getMask(side);
        bits.or(mask);
        return side.isLeft() ? new ChangeMask(bits, right) : new ChangeMask(left, bits);
    }
}
