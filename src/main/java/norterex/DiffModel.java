package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A two-sided diff laid out in rows, as the unified pane shows it: an equal line takes one row
 * shared by both sides; a block takes one row per line, its left lines first. Rows outside the
 * text have no line and no block.
 */
interface DiffModel {
    int getRowCount();

    int getRowIndex(int line, DiffSide side);

    /**
     * The side's line at the row, or -1.
     */
    int getLineAt(int row, DiffSide side);

    String getRowText(int row, DiffSide side);

    @Nullable
    LineBlock getBlockAt(int row);

    /**
     * The valid inner-line changes of the row's block, on the side of the row's line; null when
     * there are none.
     */
    @Nullable
    List<TextRange> getInnerChanges(int row);

    LineList getLines(DiffSide side);

    int getLineCount(DiffSide side);

    int getMappedLineCount(DiffSide side);

    @Nullable
    String getLeftLineSeparator();

    @Nullable
    String getRightLineSeparator();
}
