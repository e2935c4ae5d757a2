package norterex;

/**
 * A position on the destination side paired with the position it corresponds to on the source
 * side; columns are inclusive, -1 means before the first character.
 */
final class TextAnchor {
    final int dstLine;
    final int dstColumn;
    final int srcLine;
    final int srcColumn;

    TextAnchor(int dstLine, int dstColumn, int srcLine, int srcColumn) {
        this.dstLine = dstLine;
        this.dstColumn = dstColumn;
        this.srcLine = srcLine;
        this.srcColumn = srcColumn;
    }
}
