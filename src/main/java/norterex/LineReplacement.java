/*
 * Replaces the lines from..to (end exclusive) on one side of a two-sided diff document and builds
 * a new document, hunk list and selection mask without diffing the whole text again. replaceLines
 * widens the edit to a window bounded by the neighbouring hunks and compares the rebuilt window
 * with the other side's window. When they differ, the window becomes one hunk that resolveHunk may
 * realign with LineAligner and shrink with trimHunk. Cells and inner-line span lists outside the
 * window are reused from the old document through replaceRows and collectLists.
 */
package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LineReplacement {
    private static final Logger log = LoggerFactory.getLogger("sc.changesview");
    private final DiffDocument diff;
    private final HunkSet hunks;
    private final LineMask selection;
    private final DiffMarkers markers;

    /**
     * Requires empty markers and from <= to, or Check fails; from and to index the side's line
     * list. Hunks before the edit are kept, hunks after it are shifted by the line-count change,
     * and hunks touching it are replaced by the window.
     */
    public static LineReplacement replaceLines(@NotNull DiffDocument document, @NotNull DiffMarkers markers, int from, int to, @NotNull List<String> replacement, @NotNull HunkSet hunks, @NotNull Pane side, @NotNull LineMask mask, boolean preserveChanges, @NotNull DiffContextConfig config, boolean preserveMask, int rematchThreshold) {
        if (document == null) reportNullArgument(0);
        if (markers == null) reportNullArgument(1);
        if (replacement == null) reportNullArgument(2);
        if (hunks == null) reportNullArgument(3);
        if (side == null) reportNullArgument(4);
        if (mask == null) reportNullArgument(5);
        if (config == null) reportNullArgument(6);

        Check.check(markers.isEmptyMarkers());
        Check.checkWith(from <= to, () -> {
            return "dstRawFromTo.2;dstRawFrom=" + from + ";dstRawTo=" + to;
        });
        List<String> lines = document.getLines(side);
        Lines other = Lines.of(document.getLines(side.getOpposite()));
        List<String> deleted = lines.subList(from, to);
        if (log.isDebugEnabled()) {
            log.debug("Replacing lines on " + side);
            deleted.forEach((line) -> {
                log.debug("- " + Escaper.escape(line, false));
            });
            replacement.forEach((line) -> {
                log.debug("+ " + Escaper.escape(line, false));
            });
        }

        List<String> head = lines.subList(0, from);
        List<String> tail = lines.subList(to, lines.size());
        // When the edit runs to the end of the text and the replacement is empty or ends in a
        // blank line, one more empty line is appended. This happens on a copy, so the caller's
        // list stays unchanged; ["x", ""] becomes ["x", "", ""], while ["x"] stays as it is.
        if (replacement.size() >= 1 && Strings.isBlank(replacement.getLast()) && tail.isEmpty() || replacement.isEmpty() && tail.isEmpty()) {
            replacement = new ArrayList<>(replacement);
            replacement.add("");
        }

        List<String> rebuilt = new ArrayList<>();
        rebuilt.addAll(head);
        rebuilt.addAll(replacement);
        rebuilt.addAll(tail);
        Lines rebuiltLines = Lines.of(rebuilt);
        // Window bounds, end exclusive: they start as the whole text of each side, and the hunk
        // loop narrows them.
        int rangeStart = 0;
        int rangeEnd = document.getLineCount(side);
        int otherStart = 0;
        int otherEnd = document.getLineCount(side.getOpposite());
        // Line-count change, applied to left or right coordinates depending on the edited side;
        // replacing 2 lines with 5 gives 3.
        int diffRange = replacement.size() - deleted.size();
        int rangeDelta = side.isLeft() ? diffRange : 0;
        int otherDelta = side.isLeft() ? 0 : diffRange;
        List<LineRange> sorted = new ArrayList<>();
        List<LineRange> sameRanges = new ArrayList<>();
        boolean foundStart = false;

        for (LineRange range : (List<LineRange>) Check.notNull(hunks.getItems())) {
            int rangeSideStart = range.startOf(side);
            int rangeSideEnd = range.endOf(side) + 1;
            int rangeOtherStart = range.startOf(side.getOpposite());
            int rangeOtherEnd = range.endOf(side.getOpposite()) + 1;
            Check.check(rangeSideEnd >= rangeSideStart);
            Check.check(rangeOtherEnd >= rangeOtherStart);
            if (rangeSideEnd < from) {
                sorted.add(range);
                // Since the end is at least the start, this moves the window start to just after
                // the latest earlier hunk, on both sides.
                rangeStart = Math.max(rangeSideStart, rangeSideEnd);
                otherStart = Math.max(rangeOtherStart, rangeOtherEnd);
            } else if (rangeSideStart <= to || rangeSideStart <= from) {
                // Only the first touching hunk that starts at or before from sets the start.
                if (rangeSideStart <= from && !foundStart) {
                    rangeStart = rangeSideStart;
                    otherStart = rangeOtherStart;
                    foundStart = true;
                }

                // Each touching hunk that reaches to or past to moves the end, so the last such
                // hunk decides it.
                if (rangeSideEnd >= to) {
                    rangeEnd = rangeSideEnd;
                    otherEnd = rangeOtherEnd;
                }
            } else {
                // Hunks behind the replaced range only move by the changed line count
                sameRanges.add(new LineRange(range.getLeftStart() + rangeDelta, range.getLeftEnd() + rangeDelta, range.getRightStart() + otherDelta, range.getRightEnd() + otherDelta));
                // Min keeps the window end at the start of the nearest later hunk.
                rangeEnd = Math.min(rangeEnd, rangeSideStart);
                otherEnd = Math.min(otherEnd, rangeOtherStart);
            }
        }

        // The result order is: earlier hunks, then the window hunk if there is one, then the
        // shifted later hunks.
        List<LineRange> used = new ArrayList<>(sorted);

        Check.check(rangeStart >= 0 && rangeEnd < Integer.MAX_VALUE && otherStart >= 0 && otherEnd < Integer.MAX_VALUE);

        // Window end in the rebuilt text; a window 3..10 in which 2 lines became 5 ends at 13.
        int newRangeEnd = rangeEnd + diffRange;
        Lines view = rebuiltLines.subLines(rangeStart, newRangeEnd);
        Lines otherView = other.subLines(otherStart, otherEnd);
        LineRange resolveRange = null;
        // Equal text on both sides needs no hunk. Otherwise the whole window becomes one hunk,
        // with 1 taken off each exclusive end and coordinates ordered left, then right.
        if (!view.equals(otherView)) {
            if (side.isLeft()) {
                resolveRange = new LineRange(rangeStart, newRangeEnd - 1, otherStart, otherEnd - 1);
            } else {
                resolveRange = new LineRange(otherStart, otherEnd - 1, rangeStart, newRangeEnd - 1);
            }

            used.add(resolveRange);
        }

        used.addAll(sameRanges);
        // The other side's text is unchanged, so its span array keeps its length. Both arrays get
        // null entries inside the window for resolveHunk to fill.
        int delta = otherEnd - otherStart;
        List<InnerlineSpan>[] spans = collectLists(document, rangeStart, rangeEnd, view.size(), false, side);
        List<InnerlineSpan>[] otherSpans = collectLists(document, otherStart, otherEnd, delta, false, side.getOpposite());
        Cell[][] cells;
        List<LineRange> cellHunks;
        // Matching text reuses the other side's cells for the window, whose lines then have the
        // same lengths. Otherwise the window starts with blank cells, and the hunk list comes from
        // resolveHunk.
        if (resolveRange == null) {
            cells = collectRows(otherStart, otherEnd, document, side.getOpposite());
            cellHunks = used;
        } else {
            cells = blankRows(view);
            cellHunks = resolveHunk(document, rebuiltLines, spans, other, otherSpans, MatchMode.None, resolveRange, used, side, rematchThreshold, hunks.getContext());
        }

        Cell[][] current = replaceRows(document, rangeStart, rangeEnd, cells, side);
        // Splicing an empty range at 0 copies the opposite side's rows unchanged; replaceRows
        // needs that side to have at least one line.
        Cell[][] currentOther = replaceRows(document, 0, 0, new Cell[0][], side.getOpposite());
        MatchMode matchMode = document.getMatchMode();
        DiffDocument newDocument;
        // DiffDocument.create takes left data first, so the edited side's arrays are swapped in
        // accordingly.
        if (side.isLeft()) {
            newDocument = DiffDocument.create(rebuiltLines, other, current, currentOther, cellHunks, spans, otherSpans, matchMode, markers);
        } else {
            newDocument = DiffDocument.create(other, rebuiltLines, currentOther, current, cellHunks, otherSpans, spans, matchMode, markers);
        }

        BitSet selection = mask.getMask(side);
        LineMask newMask = LineMask.create(newDocument, cellHunks, preserveChanges, config);
        int oldCount = document.getRowCount(side);
        int newCount = newDocument.getRowCount(side);
        List<String> removed = lines.subList(rangeStart, rangeEnd);
        // diff corrects the row-count check when both windows are non-empty: a blank last old
        // window line adds 1, and a blank last new window line subtracts 1. With no blank ends, a
        // window that grows from 4 to 6 lines needs newCount to equal oldCount plus 2.
        int diff = 0;
        if (removed.size() > 0 && view.size() > 0) {
            if (Strings.isBlank(removed.getLast())) {
                ++diff;
            }

            if (Strings.isBlank(view.get(view.size() - 1))) {
                --diff;
            }
        }

        Check.check(oldCount + view.size() == newCount + (rangeEnd - rangeStart) + diff);
        BitSet maskNew;
        LineMask finalMask;
        if (preserveMask) {
            maskNew = new BitSet(newCount);

            int i;
            for (i = 0; i < rangeStart; ++i) {
                maskNew.set(i, selection.get(i));
            }

            // The replaced lines are marked as selected, the rest keeps its previous state
            i = rangeStart + view.size();
            maskNew.set(rangeStart, i, true);

            // Later rows move by the window's size change. With rangeStart 2, old end 5 and 4 new
            // lines, rows 2..5 are set and old row 5 lands at 6.
            for (int j = rangeEnd; j < oldCount; ++j) {
                maskNew.set(i + (j - rangeEnd), selection.get(j));
            }

            finalMask = newMask.applyMask(maskNew, side);
        } else {
            finalMask = newMask;
        }

        // The new hunk set keeps the old compare context.
        return new LineReplacement(newDocument, markers, new HunkSet(cellHunks, hunks.getContext()), finalMask);
    }

    private LineReplacement(DiffDocument diff, DiffMarkers markers, HunkSet hunks, LineMask selection) {
        this.diff = diff;
        this.markers = markers;
        this.hunks = hunks;
        this.selection = selection;
    }

    public DiffDocument getDiff() {
        return this.diff;
    }

    public DiffMarkers getText() {
        return this.markers;
    }

    public HunkSet getHunks() {
        return this.hunks;
    }

    public LineMask getSelection() {
        return this.selection;
    }

    /**
     * Builds one cell array for each line in [from, to) of the given side, found through that
     * line's row in the document.
     */
    private static Cell[][] collectRows(int from, int to, DiffDocument document, @NotNull Pane side) {
        if (side == null) reportNullArgument(7);

        Cell[][] result = new Cell[to - from][];

        for (int i = 0; i < result.length; ++i) {
            result[i] = document.cellsAt(document.rowOf(from + i, side), side.isLeft());
        }

        return result;
    }

    /**
     * Splices old rows before start, then the replacement arrays, then old rows from end on. With
     * 10 lines, start 2, end 5 and 4 replacements, the result has 11 rows; start must be below the
     * line count even when it equals end.
     */
    private static Cell[][] replaceRows(DiffDocument document, int start, int end, Cell[][] replacement, @NotNull Pane side) {
        if (side == null) reportNullArgument(8);

        int lineCount = document.getLineCount(side);
        Check.check(start >= 0 && start < lineCount);
        Check.check(end >= start && end <= lineCount);
        Cell[][] result = new Cell[lineCount - (end - start) + replacement.length][];

        int index;
        for (index = 0; index < start; ++index) {
            result[index] = document.cellsAt(document.rowOf(index, side), side.isLeft());
        }

        for (Cell[] cells : replacement) {
            result[index++] = cells;
        }

        for (int i = end; i < lineCount; ++i) {
            result[index++] = document.cellsAt(document.rowOf(i, side), side.isLeft());
        }

        return result;
    }

    /**
     * Gives each row one Cell.BLANK per character, so its length matches its line.
     */
    private static Cell[][] blankRows(Lines lines) {
        Cell[][] result = new Cell[lines.size()][];

        for (int i = 0; i < lines.size(); ++i) {
            String line = lines.get(i);
            Cell[] cells = new Cell[line.length()];

            for (int j = 0; j < line.length(); ++j) {
                cells[j] = Cell.BLANK;
            }

            result[i] = cells;
        }

        return result;
    }

    /**
     * hunk is in left/right coordinates and must be an element of newHunks. If both of its sides
     * hold at most threshold characters, it is realigned on its own and replaced in place by the
     * trimmed matches. Otherwise newHunks comes back unchanged, and the other side's lines reuse
     * their old spans, invalidated.
     */
    private static List<LineRange> resolveHunk(@NotNull DiffDocument document, @NotNull Lines sideText, @NotNull List<InnerlineSpan>[] sideSpans, @NotNull Lines otherText, @NotNull List<InnerlineSpan>[] otherSpans, @NotNull MatchMode matchMode, @NotNull LineRange hunk, List<LineRange> newHunks, @NotNull Pane side, int threshold, @NotNull CompareOptions options) {
        if (document == null) reportNullArgument(9);
        if (sideText == null) reportNullArgument(10);
        if (sideSpans == null) reportNullArgument(11);
        if (otherText == null) reportNullArgument(12);
        if (otherSpans == null) reportNullArgument(13);
        if (matchMode == null) reportNullArgument(14);
        if (hunk == null) reportNullArgument(15);
        if (side == null) reportNullArgument(16);
        if (options == null) reportNullArgument(17);

        int sideStart = hunk.startOf(side);
        int sideEnd = hunk.endOf(side) + 1;
        int otherStart = hunk.startOf(side.getOpposite());
        int otherEnd = hunk.endOf(side.getOpposite()) + 1;
        Lines sideLines = sideText.subLines(sideStart, sideEnd);
        Lines otherLines = otherText.subLines(otherStart, otherEnd);
        // Only small hunks are aligned again; larger ones keep their existing spans
        if (totalLength(sideLines) <= threshold && totalLength(otherLines) <= threshold) {
            // The aligner takes the edited side first, so a right-side edit swaps the hunk's
            // coordinates; orientHunk swaps them back for the results.
            LineRange oriented = orientHunk(hunk, side);
            List<LineRange> hunks = Collections.singletonList(oriented);
            AlignResult result;
            try {
                result = LineAligner.align(sideText, otherText, matchMode, hunks, options, false, Cancellation.NONE);
            } catch (AlignException e) {
                throw new UnsupportedModeException(e);
            }

            // The span callbacks only write entries for lines inside the hunk and leave the
            // collected spans elsewhere as they are.
            result.listener.bind((index, spans) -> {
                if (index >= oriented.getLeftStart() && index <= oriented.getLeftEnd()) {
                    sideSpans[index] = spans;
                }

            }, (index, spans) -> {
                if (index >= oriented.getRightStart() && index <= oriented.getRightEnd()) {
                    otherSpans[index] = spans;
                }

            }, sideSpans.length, otherSpans.length);

            List<LineRange> matches = result.matches;
            // A single match must cover exactly the hunk that was passed in.
            if (matches.size() == 1) {
                LineRange first = matches.getFirst();
                Check.check(first.getLeftStart() == oriented.getLeftStart());
                Check.check(first.getLeftEnd() == oriented.getLeftEnd());
                Check.check(first.getRightStart() == oriented.getRightStart());
                Check.check(first.getRightEnd() == oriented.getRightEnd());
            }

            List<LineRange> resultHunks = new ArrayList<>(newHunks);
            List<LineRange> shifted = new ArrayList<>();

            // Matches that trim down to nothing are dropped, so a hunk whose lines are all equal
            // vanishes from the list.
            for (LineRange match : matches) {
                LineRange trimmed = trimHunk(match, sideText, otherText, sideSpans, otherSpans);
                if (trimmed != null) {
                    shifted.add(orientHunk(trimmed, side));
                }
            }

            // indexOf compares with equals; the shifted matches take the hunk's place, which keeps
            // the list order.
            int index = resultHunks.indexOf(hunk);
            Check.check(index >= 0);
            resultHunks.remove(index);
            resultHunks.addAll(index, shifted);
            return resultHunks;
        } else {
            // The other side's text is unchanged, so its line indices still map to rows of the old
            // document.
            for (int i = otherStart; i < otherEnd; ++i) {
                List<InnerlineSpan> spans = document.getSpans(document.rowOf(i, side.getOpposite()));
                if (spans != null) {
                    spans.forEach((span) -> {
                        span.getSpan().invalidate();
                    });
                    otherSpans[i] = spans;
                }
            }

            return newHunks;
        }
    }

    /**
     * Returns the same instance if nothing was trimmed, a new range if either side keeps lines,
     * and null if both sides become empty. Trimmed lines also have their span entries cleared to
     * null.
     */
    @Nullable
    private static LineRange trimHunk(@NotNull LineRange hunk, @NotNull Lines sideText, @NotNull Lines otherText, @NotNull List<InnerlineSpan>[] sideSpans, @NotNull List<InnerlineSpan>[] otherSpans) {
        if (hunk == null) reportNullArgument(18);
        if (sideText == null) reportNullArgument(19);
        if (otherText == null) reportNullArgument(20);
        if (sideSpans == null) reportNullArgument(21);
        if (otherSpans == null) reportNullArgument(22);

        int leftStart = hunk.getLeftStart();
        int leftEnd = hunk.getLeftEnd();
        int rightStart = hunk.getRightStart();
        int rightEnd = hunk.getRightEnd();

        // Drop identical leading and trailing lines without inner-line spans
        while (leftStart <= leftEnd && rightStart <= rightEnd && Objects.equals(sideText.get(leftStart), otherText.get(rightStart)) && isEmptyList(sideSpans[leftStart]) && isEmptyList(otherSpans[rightStart])) {
            sideSpans[leftStart] = null;
            otherSpans[rightStart] = null;
            ++leftStart;
            ++rightStart;
        }

        while (leftStart <= leftEnd && rightStart <= rightEnd && Objects.equals(sideText.get(leftEnd), otherText.get(rightEnd)) && isEmptyList(sideSpans[leftEnd]) && isEmptyList(otherSpans[rightEnd])) {
            sideSpans[leftEnd] = null;
            otherSpans[rightEnd] = null;
            --leftEnd;
            --rightEnd;
        }

        if (leftStart == hunk.getLeftStart() && leftEnd == hunk.getLeftEnd() && rightStart == hunk.getRightStart() && rightEnd == hunk.getRightEnd()) {
            return hunk;
        } else if (leftStart <= leftEnd || rightStart <= rightEnd) {
            return new LineRange(leftStart, leftEnd, rightStart, rightEnd);
        } else {
            return null;
        }
    }

    private static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    private static LineRange orientHunk(LineRange hunk, @NotNull Pane side) {
        if (side == null) reportNullArgument(23);

        return side.isLeft() ? hunk : new LineRange(hunk.getRightStart(), hunk.getRightEnd(), hunk.getLeftStart(), hunk.getLeftEnd());
    }

    /**
     * Sums the lines' character counts; the result is compared with the realign threshold.
     */
    private static int totalLength(Lines lines) {
        int result = 0;

        for (int i = 0; i < lines.size(); ++i) {
            result += lines.get(i).length();
        }

        return result;
    }

    /**
     * Splices span lists: old lists before start, then count slots for the window, then old lists
     * from end on. Window slots are null unless loadSpans is set, in which case they reuse the old
     * lists of lines start..start+count-1 after invalidating their spans.
     */
    private static List<InnerlineSpan>[] collectLists(DiffDocument document, int start, int end, int count, boolean loadSpans, @NotNull Pane side) {
        if (side == null) reportNullArgument(24);

        int total = document.getLineCount(side);
        Check.check(start >= 0 && start < total);
        Check.check(end >= start && end <= total);
        List<InnerlineSpan>[] result = newListArray(total - (end - start) + count);

        int index = 0;
        for (int i = 0; i < start; ++i) {
            result[index++] = document.getSpans(document.rowOf(i, side));
        }

        for (int i = start; i < start + count; ++i) {
            if (loadSpans) {
                List<InnerlineSpan> spans = document.getSpans(document.rowOf(i, side));
                if (spans != null) {
                    spans.forEach((span) -> {
                        span.getSpan().invalidate();
                    });
                }

                result[index++] = spans;
            } else {
                result[index++] = null;
            }
        }

        for (int i = end; i < total; ++i) {
            result[index++] = document.getSpans(document.rowOf(i, side));
        }

        return result;
    }

    @NotNull
    private static List<InnerlineSpan>[] newListArray(int total) {
        return new List[total];
    }

    /**
     * Maps the call-site index to the zero-based parameter position shown in the message; index 6,
     * the config of replaceLines, reports 'Argument 9'.
     */
    private static void reportNullArgument(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
            case 10:
            case 19:
            case 23:
                args[0] = "1";
                break;
            case 2:
            case 8:
            case 13:
            case 22:
                args[0] = "4";
                break;
            case 3:
            case 14:
            case 24:
                args[0] = "5";
                break;
            case 4:
            case 15:
                args[0] = "6";
                break;
            case 5:
                args[0] = "7";
                break;
            case 6:
                args[0] = "9";
                break;
            case 7:
            case 12:
            case 21:
                args[0] = "3";
                break;
            case 11:
            case 20:
                args[0] = "2";
                break;
            case 16:
                args[0] = "8";
                break;
            case 17:
                args[0] = "10";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
