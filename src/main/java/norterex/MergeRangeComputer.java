/*
 * Maps a selection on the source side, dstSide.opposite(), to replacement lines and an inclusive
 * line range on dstSide. compute validates and normalizes the selection. An empty range goes to
 * findPosition. Otherwise compute takes a start anchor scanned forward and an end anchor scanned
 * backward, and if the two are in order buildLines assembles the text. If not, a whole-line
 * fallback is tried. A null result means no mapping was found, and malformed ranges throw.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRangeComputer {
    private final List lines;
    /**
     * startLine and endLine bound the destination lines that lines replaces, taken from block
     * bounds or anchor lines.
     */
    private final int startLine;
    private final int endLine;

    /**
     * Accepts a forward range, a same-line range whose start column is at most one past its end
     * column, or an empty range where srcLineFrom equals srcLineTo plus one; anything else throws.
     * For example (4,3)-(4,2) is accepted as empty, while (4,5)-(4,2) and (6,0)-(4,0) throw.
     */
    @Nullable
    public static MergeRangeComputer compute(int srcLineFrom, int srcColFrom, int srcLineTo, int srcColTo, DiffSide dstSide, DiffModel diff) {
        if (srcLineFrom >= srcLineTo && (srcLineFrom != srcLineTo || srcColFrom - 1 > srcColTo) && srcLineFrom != srcLineTo + 1) {
            throw new UnsupportedModeException("invalidRange.2;srcLineFrom=" + srcLineFrom + ";srcColFrom=" + srcColFrom + ";srcLineTo=" + srcLineTo + ";srcColTo=" + srcColTo + ";dstSide=" + dstSide);
        } else {
            // An end column of -1 on a later line means the selection stops at the previous line
            // break, so (3,0)-(5,-1) becomes (3,0)-(4,MAX_VALUE); this can never turn the range
            // into an empty one.
            if (srcLineTo > srcLineFrom && srcColTo == -1) {
                --srcLineTo;
                srcColTo = Integer.MAX_VALUE;
            }

            // Only a range that was empty on entry reaches findPosition.
            if (srcLineTo < srcLineFrom) {
                return findPosition(srcLineFrom, srcLineTo, dstSide, diff);
            } else {
                TextAnchor left = findRangeStart(srcLineFrom, srcColFrom, srcColTo, srcLineTo, diff, dstSide);
                TextAnchor right = findRangeEnd(srcLineFrom, srcLineTo, srcColTo, diff, dstSide);
                // Both anchors must exist with the start not past the end; otherwise only a whole
                // line inside an equal-sized block can still be mapped.
                if (left != null && right != null && isAdjacent(left, right, diff, dstSide)) {
                    return fromAnchors(left, right, dstSide, diff);
                } else {
                    return findSameLineMatch(srcLineFrom, srcColFrom, srcLineTo, srcColTo, dstSide, diff);
                }
            }
        }
    }

    private MergeRangeComputer(List lines, int startLine, int endLine) {
        this.lines = lines;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public List getLines() {
        return this.lines;
    }

    public int getStartLine() {
        return this.startLine;
    }

    public int getEndLine() {
        return this.endLine;
    }

    /**
     * endLine is the range's end line, which is one less than line. A block
     * matches only if it is empty on the opposite side at exactly that spot. It then yields the
     * block's full line range on side with no lines.
     */
    @Nullable
    private static MergeRangeComputer findPosition(int line, int endLine, DiffSide side, DiffModel context) {
        DiffSide other = side.opposite();
        // The scan runs from the row of endLine, or row 0 when endLine is negative, to the row of
        // line; a line past the source side's mapped lines scans to the last row.
        int startIndex = endLine >= 0 ? context.getRowIndex(endLine, other) : 0;
        int endIndex;
        if (line >= context.getMappedLineCount(other)) {
            endIndex = context.getRowCount() - 1;
        } else if (line >= 0) {
            endIndex = context.getRowIndex(line, other);
        } else {
            endIndex = 0;
        }

        for(int index = startIndex; index <= endIndex; ++index) {
            LineBlock entry = context.getBlockAt(index);
            if (entry != null && entry.getStartLine(other) == line && entry.getEndLine(other) == endLine) {
                return new MergeRangeComputer(Collections.emptyList(), entry.getStartLine(side), entry.getEndLine(side));
            }
        }

        return null;
    }

    /**
     * Finds the first position at or after the selection start where both sides correspond. Rows
     * are scanned forward from the start line's row through the end line's row, or one row further
     * when the selection runs to the end of its last line. Returns null when the start falls
     * inside an inner change or mid-line in a block with no destination lines.
     */
    @Nullable
    private static TextAnchor findRangeStart(int line, int column, int endColumn, int endLine, DiffModel context, DiffSide side) {
        DiffSide other = side.opposite();
        int start = lineStart(line, context, other);
        int fromIndex = context.getRowIndex(endLine, other);
        int toIndex = context.getRowIndex(endColumn == Integer.MAX_VALUE && endLine < context.getMappedLineCount(other) - 1 ? endLine + 1 : endLine, other);

        for(int index = start; index <= toIndex; ++index) {
            LineBlock entry = context.getBlockAt(index);
            if (entry != null) {
                int leftLine = entry.getStartLine(other);
                int rightLine = entry.getEndLine(other);
                int sideStart = entry.getStartLine(side);
                int end = entry.getEndLine(side);
                // Rows past the end line count only when their block has no source lines, that is,
                // text present on the destination side alone.
                if (index > fromIndex) {
                    if (leftLine > rightLine) {
                        return new TextAnchor(sideStart, 0, leftLine, 0);
                    }
                } else {
                    Assertions.check(leftLine <= endLine);
                    if (leftLine > rightLine) {
                        return new TextAnchor(sideStart, 0, leftLine, 0);
                    }

                    int i = context.getLineAt(index, other);
                    if (i == -1) {
                        continue;
                    }

                     // The selection starts before the block or at column 0 of its first line, so
                     // the block start is the anchor.
                     if (i < leftLine || i == leftLine && column == 0) {
                        int lineCount = context.getMappedLineCount(side);
                        // A block starting past the destination's last line has no line to anchor
                        // on, so the anchor sits after the last destination character and on the
                        // final character of the source line before the block.
                        if (sideStart >= lineCount) {
                            Assertions.check(end == lineCount - 1);
                            Assertions.check(leftLine >= 1);
                            int p = leftLine - 1;
                            String prevLine = context.getRowText(context.getRowIndex(Math.max(0, end), side), side);
                            String prev = context.getRowText(context.getRowIndex(p, other), other);
                            return new TextAnchor(end, prevLine.length(), p, prev.length() - 1);
                        }

                        return new TextAnchor(sideStart, 0, leftLine, 0);
                    }

                     // The block has no destination lines, so a mid-line start on the selection's
                     // first line cannot be mapped.
                     if (sideStart > end) {
                        if (i > line) {
                            return new TextAnchor(sideStart, 0, i, 0);
                        }

                        if (column != 0) {
                            return null;
                        }

                        Assertions.check(i == line);
                        return new TextAnchor(sideStart, 0, i, 0);
                    }

                     // Starting at column 0 of the block's last source line maps to the
                     // destination line after the block, which must exist.
                     if (i == rightLine && column == 0) {
                        if (end >= context.getLineCount(side) - 1) {
                            return null;
                        }

                        return new TextAnchor(end + 1, 0, i, 0);
                    }

                    List list = context.getInnerChanges(index);
                    if (list == null) {
                        return null;
                    }

                    // Only the selection's first line uses its start column; later rows compare
                    // from column 0.
                    int fromColumn = pickColumn(i, line, column);
                    Iterator sourceIterator = list.iterator();

                    while(sourceIterator.hasNext()) {
                        TextRange inner = (TextRange)sourceIterator.next();
                        TextRange rangeStart = inner.getRange().getStart();
                        TextRange rangeEnd = inner.getRange().getEnd();
                        int startLine2 = leftLine + rangeStart.getLine();
                        int endLine2 = leftLine + rangeEnd.getLine();
                        int startColumn = rangeStart.getColumn();
                        if (startLine2 <= line && (startLine2 != line || startColumn < fromColumn)) {
                            // the change starts before the position; skip it only if it also ends before it
                            if (endLine2 <= line && (endLine2 != line || fromColumn >= rangeEnd.getEndColumn())) {
                                continue;
                            }

                            return null;
                        }

                        TextRange entryStart = inner.getRange().getCounterpart().getStart();
                        int entryLine = sideStart + entryStart.getLine();
                        return new TextAnchor(entryLine, entryStart.getColumn(), startLine2, startColumn);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Mirrors findRangeStart for the selection end, scanning the same rows backward and anchoring
     * on the last covered character. A column of -1 means none of that line is covered.
     */
    @Nullable
    private static TextAnchor findRangeEnd(int line, int endLine, int endColumn, DiffModel context, DiffSide side) {
        DiffSide other = side.opposite();
        int start = lineStart(line, context, other);
        int toLine = context.getRowIndex(endLine, other);
        int fromIndex = context.getRowIndex(endColumn == Integer.MAX_VALUE && endLine < context.getMappedLineCount(other) - 1 ? endLine + 1 : endLine, other);

        for(int index = fromIndex; index >= start; --index) {
            LineBlock entry = context.getBlockAt(index);
            if (entry != null) {
                int leftLine = entry.getStartLine(other);
                int rightLine = entry.getEndLine(other);
                int sideStart = entry.getStartLine(side);
                int end;
                int end2 = entry.getEndLine(side);
                if (index > toLine) {
                    if (leftLine > rightLine) {
                        return new TextAnchor(end2 + 1, -1, leftLine, -1);
                    }
                } else {
                    Assertions.check(leftLine <= endLine);
                    if (leftLine > rightLine) {
                        return new TextAnchor(end2 + 1, -1, leftLine, -1);
                    }

                    int i = context.getLineAt(index, other);
                    if (i == -1) {
                        continue;
                    }

                    String leftLineText = context.getRowText(index, other);
                    // The selection reaches the end of the block's last source line, not counting
                    // its break, or lies past it. For example, endColumn 2 on "abc\n" qualifies
                    // because trimmedLength is 3. The anchor is then the final character, break
                    // included, of the block's last destination line.
                    if (i > rightLine || i == rightLine && endColumn >= trimmedLength(leftLineText) - 1) {
                        String targetText = context.getRowText(context.getRowIndex(Math.max(0, end2), side), side);
                        end = context.getMappedLineCount(side);
                        // Past the destination's end, the column is the line length, one beyond
                        // its final character.
                        if (sideStart >= end) {
                            Assertions.check(end2 == end - 1);
                            Assertions.check(leftLine >= 1);
                            return new TextAnchor(end2, targetText.length(), rightLine, leftLineText.length() - 1);
                        }

                        return new TextAnchor(end2, targetText.length() - 1, rightLine, leftLineText.length() - 1);
                    }

                    // The block has no destination lines, so the anchor is the last character of
                    // the destination line before it, or line -1 with column -1 when the block is
                    // at the top.
                    if (sideStart > end2) {
                        end = sideStart - 1;
                        int endx = end >= 0 ? context.getRowText(context.getRowIndex(end, side), side).length() - 1 : -1;
                        if (i < endLine) {
                            return new TextAnchor(end, endx, i, leftLineText.length() - 1);
                        }

                        // An end short of the line's text leaves part of a line selected that has
                        // no destination counterpart.
                        if (endColumn != -1 && endColumn < trimmedLength(leftLineText) - 1) {
                            return null;
                        }

                        Assertions.check(i == endLine);
                        return new TextAnchor(end, endx, i, leftLineText.length() - 1);
                    }

                    if (i == leftLine && endColumn == Integer.MAX_VALUE - 1) {
                        return new TextAnchor(sideStart, -1, i, leftLineText.length() - 1);
                    }

                    List list = context.getInnerChanges(index);
                    if (list == null) {
                        return null;
                    }

                    // Changes are scanned from last to first, and rows before the end line compare
                    // against MAX_VALUE, which covers their whole text.
                    int toColumn = pickEnd(i, endLine, endColumn);
                    Iterator sourceIterator = CollectionUtil.reversed(list).iterator();

                    while(sourceIterator.hasNext()) {
                        TextRange inner = (TextRange)sourceIterator.next();
                        TextRange rangeStart = inner.getRange().getStart();
                        TextRange rangeEnd = inner.getRange().getEnd();
                        int startLine2 = leftLine + rangeStart.getLine();
                        int endLine2 = leftLine + rangeEnd.getLine();
                        int endColumn2 = rangeEnd.getEndColumn() - 1;
                        if (endLine2 >= endLine && (endLine2 != endLine || endColumn2 > toColumn)) {
                            // the change ends after the position; skip it only if it also starts after it
                            if (startLine2 >= endLine && (startLine2 != endLine || toColumn < rangeStart.getColumn())) {
                                continue;
                            }

                            return null;
                        }

                        // getEndColumn is treated as exclusive, so a change ending before column 9
                        // anchors at column 8 on both sides.
                        TextRange entryEnd = inner.getRange().getCounterpart().getEnd();
                        int entryLine = entry.getStartLine(side) + entryEnd.getLine();
                        int entryColumn = entryEnd.getEndColumn() - 1;
                        return new TextAnchor(entryLine, entryColumn, endLine2, endColumn2);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Length without trailing \r and \n, for example 3 for "abc\r\n" and 0 for a string of breaks
     * only.
     */
    private static int trimmedLength(String text) {
        int length;
        for(length = text.length(); length > 0 && isLineEnd(text, length - 1); --length) {
            ;
        }

        return length;
    }

    private static boolean isLineEnd(String text, int index) {
        char c = text.charAt(index);
        return c == '\r' || c == '\n';
    }

    private static int lineStart(int line, DiffModel context, DiffSide base) {
        int result;
        if (line == 0) {
            result = 0;
        } else {
            result = context.getRowIndex(line, base);
        }

        return result;
    }

    @Nullable
    private static MergeRangeComputer findSameLineMatch(int startLine, int startColumn, int endLine, int endColumn, DiffSide side, @NotNull DiffModel context) {
        if (context == null) {
            reportNull(0);
        }

        if (startLine == endLine && startColumn == 0 && endColumn >= Integer.MAX_VALUE - 1) {
            int sourceLine = startLine;
            DiffSide other = side.opposite();
            int start = context.getRowIndex(endLine, other);
            int toIndex = context.getRowIndex(sourceLine, other);

            for(int index = start; index <= toIndex; ++index) {
                LineBlock entry = context.getBlockAt(index);
                if (entry != null && entry.getLineCount(other) == entry.getLineCount(side)) {
                    int leftLine = entry.getStartLine(other);
                    int rightLine = entry.getEndLine(other);
                    if (leftLine <= sourceLine && sourceLine <= rightLine) {
                        int targetLine = entry.getStartLine(side) + (sourceLine - leftLine);
                        String rightText = context.getRowText(context.getRowIndex(sourceLine, other), other);
                        String targetText = context.getRowText(context.getRowIndex(targetLine, side), side);
                        return fromAnchors(new TextAnchor(targetLine, 0, sourceLine, 0), new TextAnchor(targetLine, targetText.length() - 1, sourceLine, rightText.length() - 1), side, context);
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Wraps the lines and line bounds from buildLines; a null from buildLines passes straight
     * through.
     */
    @Nullable
    private static MergeRangeComputer fromAnchors(@NotNull TextAnchor start, @NotNull TextAnchor end, @NotNull DiffSide side, @NotNull DiffModel context) {
        if (start == null) {
            reportNull(1);
        }

        if (end == null) {
            reportNull(2);
        }

        if (side == null) {
            reportNull(3);
        }

        if (context == null) {
            reportNull(4);
        }

        PaneSet built;
        if ((built = buildLines(start, end, context, side)) == null) {
            return null;
        } else {
            return new MergeRangeComputer((List)built.first, (Integer)built.second, (Integer)built.third);
        }
    }

    /**
     * Walks source lines left.srcLine to right.srcLine, where src fields index the source side and
     * dst fields the destination. The first line keeps the destination text before left.dstColumn,
     * middle lines are copied whole, and the last keeps source text through right.srcColumn plus
     * destination text after right.dstColumn. Example: destination "abXYZcd\n", source
     * "123PQRS9\n", left dst 2 src 3, right src 6 dst 4 gives "abPQRScd\n".
     */
    @Nullable
    private static PaneSet buildLines(TextAnchor left, TextAnchor right, DiffModel context, @NotNull DiffSide side) {
        if (side == null) {
            reportNull(5);
        }

        LineList sourceLines = context.getLines(side);
        LineList targetLines = context.getLines(side.opposite());
        List lines = new ArrayList<>();
        int endLine = right.dstLine;

        for(int line = left.srcLine; line <= right.srcLine; ++line) {
            Assertions.check(left.dstColumn >= 0 && left.srcColumn >= 0);
            if (line == right.srcLine) {
                String sourceText = sourceLines.getLine(left.dstLine);
                String targetText = targetLines.getLine(right.srcLine);
                String content;
                if (line == left.srcLine) {
                    content = sourceText.substring(0, left.dstColumn) + targetText.substring(left.srcColumn, right.srcColumn + 1);
                } else {
                    content = targetText.substring(0, right.srcColumn + 1);
                }

                if (left.dstLine <= right.dstLine) {
                    sourceText = sourceLines.getLine(right.dstLine);
                    content = content + (right.dstColumn < sourceText.length() ? sourceText.substring(right.dstColumn + 1) : "");
                    // When destination lines follow, the last line needs a break. It gets the
                    // side's separator, or "\n" when none is known, but only if the source line
                    // ended with a break; otherwise the range cannot be built.
                    if (right.dstLine < context.getLineCount(side) - 1 && !TextUtil.endsWithLineBreak(content)) {
                        if (!TextUtil.endsWithLineBreak(targetLines.getLine(right.srcLine))) {
                            return null;
                        }

                        String lineSep = side.isLeft() ? context.getLeftLineSeparator() : context.getRightLineSeparator();
                        content = content + (lineSep != null ? lineSep : "\n");
                    }

                    lines.add(content);
                } else {
                    if (TextUtil.endsWithLineBreak(content)) {
                        lines.add(content);
                    } else {
                        lines.add(content + sourceLines.getLine(left.dstLine));
                        ++endLine;
                    }
                }
            } else if (line == left.srcLine) {
                String sourceText = sourceLines.getLine(left.dstLine);
                String targetText = targetLines.getLine(left.srcLine);
                lines.add(sourceText.substring(0, left.dstColumn) + targetText.substring(left.srcColumn));
            } else {
                lines.add(targetLines.getLine(line));
            }
        }

        // split entries that contain an inner line break into separate lines
        List splitLines = new ArrayList();
        int count = lines.size();
        // Each entry is split once at its first \n, or at \r when there is no \n, unless that
        // break is its last character; empty entries are dropped. For example, "ab\ncd\n" becomes
        // "ab\n" and "cd\n".
        for(int p = 0; p < count; ++p) {
            String l = (String)lines.get(p);
            if (!l.isEmpty()) {
                int eol = l.indexOf('\n');
                if (eol == -1) {
                    eol = l.indexOf('\r');
                }

                // An entry without any break must be the final one and must end on the
                // destination's last line.
                if (eol == -1) {
                    Assertions.checkWithMessage(p == count - 1, "properLineEndings2.1");
                    Assertions.checkWithMessage(endLine == context.getLineCount(side) - 1, "properLineEndings2.2");
                    splitLines.add(l);
                } else if (eol == l.length() - 1) {
                    splitLines.add(l);
                } else {
                    splitLines.add(l.substring(0, eol + 1));
                    splitLines.add(l.substring(eol + 1));
                }
            }
        }

        return new PaneSet(splitLines, left.dstLine, endLine);
    }

    private static int pickColumn(int line, int startLine, int column) {
        return line == startLine ? column : 0;
    }

    /**
     * Requires line to be at most endLine. Rows before the end line count as whole lines.
     */
    private static int pickEnd(int line, int endLine, int column) {
        Assertions.check(line <= endLine);
        return line == endLine ? column : Integer.MAX_VALUE;
    }

    private static boolean isAdjacent(TextAnchor a, TextAnchor boundaryLocation, DiffModel diff, DiffSide side) {
        return (a.srcLine < boundaryLocation.srcLine || a.srcLine == boundaryLocation.srcLine && a.srcColumn <= boundaryLocation.srcColumn + 1)
                && (a.dstLine < boundaryLocation.dstLine || a.dstLine == boundaryLocation.dstLine && a.dstColumn <= boundaryLocation.dstColumn + 1
                || a.dstLine == 0 && boundaryLocation.dstLine == -1
                || a.dstLine == boundaryLocation.dstLine + 1 && a.dstColumn == 0
                && boundaryLocation.dstColumn == diff.getRowText(
                    diff.getRowIndex(boundaryLocation.dstLine, side), side).length() - 1);
    }

    /**
     * Each code names a parameter position in the message; every code throws
     * IllegalArgumentException.
     */
    private static void reportNull(int a) {
        Object[] object = new Object[1];
        switch(a) {
            case 1:
                object[0] = "0";
                break;
            case 2:
                object[0] = "1";
                break;
            case 3:
                object[0] = "2";
                break;
            case 4:
            case 5:
                object[0] = "3";
                break;
            default:
                object[0] = "5";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", object);
        throw new IllegalArgumentException(message);
    }
}
