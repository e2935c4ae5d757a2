package norterex;

/**
 * The rows of a two-sided diff as one unified sequence, with each side's lines mapped onto it.
 */
interface LineSequence {
    /**
     * The number of rows.
     */
    int size();

    /**
     * The number of the side's lines.
     */
    int size(Side side);

    /**
     * The row of the side's line.
     */
    int mapIndex(int line, Side side);

    /**
     * The inner-line spans of the side's line on the row, none when it has no line there.
     */
    TextSpan[] getSegments(int row, Side side);
}
