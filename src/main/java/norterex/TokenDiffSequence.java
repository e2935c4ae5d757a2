/*
 * Token sequence that also serves as a line model, holding left and right index arrays, left and
 * right group lists and a LineIndex for lookups by SourceName. Start and end positions come from
 * getLeftLine and getRightLine. The right groups back both getLines and getMarker. The left groups
 * only decide whether getHunk distinguishes sides at all.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TokenDiffSequence extends TokenSequence implements LineModel {
    final int[] leftIndexes;
    final int[] rightIndexes;

    @NotNull
    private final List leftGroups;

    @NotNull
    private final List rightGroups;

    @NotNull
    final LineIndex lineIndex;

    /**
     * Null checks run before the superclass constructor. The index arrays are kept as passed,
     * while the group lists become unmodifiable views, so later edits by the caller still show
     * through.
     */
    TokenDiffSequence(
            SequenceToken[] tokens,
            int[] singleIndexes,
            int[] leftIndexes,
            int[] rightIndexes,
            String[] strings,
            Object[] objects,
            @NotNull List leftGroups,
            @NotNull List rightGroups,
            @NotNull LineIndex lineIndex,
            DiffModel context) {
        if (leftGroups == null) {
            reportNull(0);
        }

        if (rightGroups == null) {
            reportNull(1);
        }

        if (lineIndex == null) {
            reportNull(2);
        }

        super(tokens, singleIndexes, strings, objects, context, false);
        this.leftIndexes = leftIndexes;
        this.rightIndexes = rightIndexes;
        this.leftGroups = Collections.unmodifiableList(leftGroups);
        this.rightGroups = Collections.unmodifiableList(rightGroups);
        this.lineIndex = lineIndex;
    }

    @Override
    public int getStart(int num) {
        return getLeftLine(num);
    }

    @Override
    public int getEnd(int num) {
        return getRightLine(num);
    }

    /**
     * Returns left when only the left line is non-negative, right when only the right one is, and
     * both otherwise or whenever there are no left groups. For example, left 4 with right -1 gives
     * left, and -1 on both sides gives both.
     */
    @Override
    public LineSide getHunk(int index) {
        int leftFrom = getLeftLine(index);
        int rightFrom = getRightLine(index);

        if (leftGroups.isEmpty()) {
            return LineSide.both;
        } else if (leftFrom >= 0) {
            if (rightFrom >= 0) {
                return LineSide.both;
            } else {
                return LineSide.left;
            }
        }

        if (rightFrom >= 0) {
            return LineSide.right;
        } else {
            return LineSide.both;
        }
    }

    /**
     * Returns -1 when the LineIndex holds no position for the name.
     */
    @Override
    public int indexOfItem(SourceName item) {
        LinePosition position = lineIndex.find(item);
        return position == null ? -1 : position.index;
    }

    /**
     * Returns the unmodifiable right group list.
     */
    @Override
    @NotNull
    public List getLines() {
        List result = this.rightGroups;
        if (result == null) {
            reportNull(4);
        }

        return result;
    }

    @Override
    @Nullable
    public DiffHunk getMarker(int line) {
        for (DiffHunk coords : (List<DiffHunk>) rightGroups) {
            if (line >= coords.getFirstLine() && line <= coords.getLastLine()) {
                return coords;
            }
        }
        return null;
    }

    /**
     * Codes 3 and 4 report a null return as IllegalStateException; codes 0, 1 and 2 name
     * parameters 6, 7 and 8 and throw IllegalArgumentException.
     */
    private static void reportNull(int code) {
        String argument;
        switch (code) {
            case 3:
            case 4:
                argument = "@NotNull method must not return null";
                break;
            default:
                argument = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int what = 1;
        switch (code) {
            case 3:
            case 4:
                what = 0;
                break;
            default:
                what = 1;
        }
        Object[] toHandle = new Object[what];
        switch (code) {
            case 1:
                toHandle[0] = "7";
                break;
            case 2:
                toHandle[0] = "8";
                break;
            case 3:
            case 4:
                break;
            default:
                toHandle[0] = "6";
                break;
        }

        String message = String.format(argument, toHandle);
        RuntimeException finalException;
        switch (code) {
            case 3:
            case 4:
                finalException = new IllegalStateException(message);
                break;
            default:
                finalException = new IllegalArgumentException(message);
                break;
        }

        throw finalException;
    }
}
