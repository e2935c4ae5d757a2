package norterex;

/**
 * A changed block of a diff: its first and last line (inclusive) on each side. A side without
 * lines has its last line one before its first.
 */
interface LineBlock {
    int getStartLine(DiffSide side);

    int getEndLine(DiffSide side);

    int getLineCount(DiffSide side);
}
