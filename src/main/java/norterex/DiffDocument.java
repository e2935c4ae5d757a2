/*
 * Lays out a two-sided file diff as unified rows and answers the diff, line-sequence and session
 * queries from that layout. Each row is an int triple of left line, right line and hunk index,
 * with -1 where a side has no line or the row is outside any hunk. Two arrays map each side's
 * lines back to their rows. Apply commands reach replace through the matchers that findMarker
 * returns. A successful replace leaves the new document, with its hunk set, mask and changed side,
 * in next, and that makes isDirty true. Side panes and the token state are built on first request
 * and cached.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff of one file: the lines of both sides (each with its line break; the last line is the
 * text after the last break), its hunks and inner-line spans, laid out in the unified pane's rows.
 * It is also the session the apply commands work on: each side has its own range matcher, which
 * replaces a range of that side by the corresponding text of the other side and leaves the
 * resulting document in {@link #getNext()}.
 */
final class DiffDocument implements DiffModel, DiffSession, LineSequence {
    /**
     * Hunks up to this many characters a side are aligned again after an edit.
     */
    private static final int REMATCH_THRESHOLD = 1_000_000;

    private final List<String> left;
    private final List<String> right;
    private final Cell[][] leftCells;
    private final Cell[][] rightCells;
    private final List<LineRange> hunks;
    private final List<InnerlineSpan>[] leftSpans;
    private final List<InnerlineSpan>[] rightSpans;
    private final MatchMode matchMode;
    private final DiffMarkers markers;
    /**
     * leftRow[i] is the row holding left line i, filled by addRow as the constructor places each
     * line.
     */
    private final int[] leftRow;
    private final int[] rightRow;
    /**
     * Rows in the unified pane's order, each one {left line, right line, hunk index}.
     */
    private final List<int[]> rows = new ArrayList<>();
    /**
     * Named markers of the unified pane, written by updateAt and handed to the token state.
     */
    private final LineIndex unifiedIndex = new LineIndex();
    /**
     * Both matchers ignore the action argument; each one rewrites only its own side.
     */
    private final RangeMatcher leftMatcher = (start, startColumn, end, endColumn, pane, action) -> replace(EditorSide.LEFT, start, startColumn, end, endColumn, pane);
    private final RangeMatcher rightMatcher = (start, startColumn, end, endColumn, pane, action) -> replace(EditorSide.RIGHT, start, startColumn, end, endColumn, pane);
    /**
     * Not final, because replace sets the hunk set and mask of the document it produces.
     */
    private HunkSet hunkSet;
    private LineMask mask;
    private DiffPane leftPane;
    private DiffPane rightPane;
    private TokenDiffSequence state;
    @Nullable
    private DiffDocument next;
    @Nullable
    private EditorSide changedSide;

    private DiffDocument(List<String> left, List<String> right, Cell[][] leftCells, Cell[][] rightCells, List<LineRange> hunks, List<InnerlineSpan>[] leftSpans, List<InnerlineSpan>[] rightSpans, MatchMode matchMode, DiffMarkers markers) {
        this.left = left;
        this.right = right;
        this.leftCells = leftCells;
        this.rightCells = rightCells;
        this.hunks = hunks;
        this.leftSpans = leftSpans;
        this.rightSpans = rightSpans;
        this.matchMode = matchMode;
        this.markers = markers;
        this.leftRow = new int[left.size()];
        this.rightRow = new int[right.size()];
        int l = 0;
        int r = 0;
        for (int h = 0; h < hunks.size(); h++) {
            LineRange hunk = hunks.get(h);
            while (l < hunk.getLeftStart() || r < hunk.getRightStart()) {
                addRow(l < hunk.getLeftStart() ? l++ : -1, r < hunk.getRightStart() ? r++ : -1, -1);
            }
            // A side with no lines in the hunk (start greater than end) adds no rows here, since l
            // already stands past the end.
            for (; l <= hunk.getLeftEnd(); l++) {
                addRow(l, -1, h);
            }
            for (; r <= hunk.getRightEnd(); r++) {
                addRow(-1, r, h);
            }
        }
        // Lines after the last hunk are paired the same way until both sides run out.
        while (l < left.size() || r < right.size()) {
            addRow(l < left.size() ? l++ : -1, r < right.size() ? r++ : -1, -1);
        }
        // Built after the row layout, since LineMask gets this document as its line sequence.
        this.hunkSet = new HunkSet(hunks, CompareOptions.DEFAULT);
        this.mask = LineMask.create(this, hunks, true, DiffContextConfig.DEFAULT);
    }

    /**
     * The row's index is recorded for each side present before the row is appended, so rows.size()
     * is the index it will get.
     */
    private void addRow(int leftLine, int rightLine, int block) {
        if (leftLine >= 0) {
            leftRow[leftLine] = rows.size();
        }
        if (rightLine >= 0) {
            rightRow[rightLine] = rows.size();
        }
        rows.add(new int[]{leftLine, rightLine, block});
    }

    static DiffDocument create(Lines left, Lines right, Cell[][] leftCells, Cell[][] rightCells, List<LineRange> hunks, List<InnerlineSpan>[] leftSpans, List<InnerlineSpan>[] rightSpans, MatchMode matchMode, DiffMarkers markers) {
        // List.copyOf gives an unmodifiable copy, so later changes to the caller's list do not
        // reach the document.
        return new DiffDocument(left.asList(), right.asList(), leftCells, rightCells, List.copyOf(hunks), leftSpans, rightSpans, matchMode, markers);
    }

    /**
     * Compares two texts line by line and their changed blocks word by word.
     */
    @SuppressWarnings("unchecked")
    static DiffDocument compare(String leftText, String rightText) {
        Lines left = Lines.of(TextUtil.splitLines(leftText));
        Lines right = Lines.of(TextUtil.splitLines(rightText));
        AlignResult result;
        try {
            result = LineAligner.align(left, right, MatchMode.None, List.of(new LineRange(0, left.size() - 1, 0, right.size() - 1)), CompareOptions.DEFAULT, false, Cancellation.NONE);
        } catch (AlignException e) {
            throw new IllegalStateException(e);
        }
        List<LineRange> hunks = new ArrayList<>();
        // Only pieces whose left and right lines differ become hunks; the lines of equal pieces
        // are later paired onto shared rows.
        for (LineRange piece : result.matches) {
            if (!left.subLines(piece.getLeftStart(), piece.getLeftEnd() + 1).equals(right.subLines(piece.getRightStart(), piece.getRightEnd() + 1))) {
                hunks.add(piece);
            }
        }
        List<InnerlineSpan>[] leftSpans = new List[left.size()];
        List<InnerlineSpan>[] rightSpans = new List[right.size()];
        // The callbacks fill the per-line span arrays; lines the listener never reaches keep null,
        // which the readers treat as having no spans.
        result.listener.bind((index, spans) -> leftSpans[index] = spans, (index, spans) -> rightSpans[index] = spans, leftSpans.length, rightSpans.length);
        return create(left, right, blankCells(left), blankCells(right), hunks, leftSpans, rightSpans, MatchMode.None, DiffMarkers.EMPTY);
    }

    private static Cell[][] blankCells(Lines lines) {
        Cell[][] cells = new Cell[lines.size()][];
        for (int i = 0; i < cells.length; i++) {
            // One blank cell per character of the line, counting its line break.
            cells[i] = new Cell[lines.get(i).length()];
            java.util.Arrays.fill(cells[i], Cell.BLANK);
        }
        return cells;
    }

    /**
     * Maps the range onto the source side (unified rows to that side's lines), lets
     * MergeRangeComputer build the target's new lines and LineReplacement the new document.
     */
    @SuppressWarnings("unchecked")
    private boolean replace(EditorSide target, int start, int startColumn, int end, int endColumn, @Nullable DiffSide pane) {
        // dst is the side being rewritten; src, the other side, supplies the text.
        DiffSide dst = DiffSide.fromFlag(target.isLeft());
        DiffSide src = dst.opposite();
        // From the unified pane, start and end are rows and are turned into src lines here; from a
        // side editor they are passed on unchanged.
        if (pane == DiffSide.unified) {
            int first = -1;
            int last = -1;
            // Finds the first and last rows in the range that carry a source line, skipping rows
            // that hold only a target line.
            for (int row = Math.max(0, start); row <= end && row < rows.size(); row++) {
                if (getLineAt(row, src) >= 0) {
                    first = first < 0 ? row : first;
                    last = row;
                }
            }
            if (end < start) {
                // An empty range: the position before the source line that follows it.
                int row = Math.max(0, start);
                while (row < rows.size() && getLineAt(row, src) < 0) {
                    row++;
                }
                start = row < rows.size() ? getLineAt(row, src) : getLineCount(src);
                end = start - 1;
            } else if (first < 0) {
                return false;
            } else {
                // The given columns count only where an edge row of the range carries a source
                // line. Otherwise the range starts at column 0 or runs to a column beyond any
                // line's end.
                startColumn = first == start ? startColumn : 0;
                endColumn = last == end ? endColumn : Integer.MAX_VALUE - 1;
                start = getLineAt(first, src);
                end = getLineAt(last, src);
            }
        }
        MergeRangeComputer range = MergeRangeComputer.compute(start, startColumn, end, endColumn, dst, this);
        // Returning false tells the caller that nothing was applied; this document and next stay
        // unchanged.
        if (range == null) {
            return false;
        }
        // Replaces the target lines from the range's start line up to, but not including, its end
        // line plus one. Hunks up to REMATCH_THRESHOLD characters a side are realigned.
        LineReplacement result = LineReplacement.replaceLines(this, markers, range.getStartLine(), range.getEndLine() + 1, (List<String>) range.getLines(), hunkSet, target, mask, true, DiffContextConfig.DEFAULT, true, REMATCH_THRESHOLD);
        // The result goes into next instead of this document changing, so DiffController can
        // switch to it and keep this one as the session to restore.
        next = result.getDiff();
        next.hunkSet = result.getHunks();
        next.mask = result.getSelection();
        // Tells the controller which side must be written.
        next.changedSide = target;
        return true;
    }

    /**
     * The document an apply produced, or null.
     */
    @Nullable
    DiffDocument getNext() {
        return next;
    }

    /**
     * The side an apply changed to produce this document, or null.
     */
    @Nullable
    EditorSide getChangedSide() {
        return changedSide;
    }

    String getText(Pane side) {
        // Every line keeps its break, so joining with an empty separator rebuilds the side's text.
        return String.join("", getLines(side));
    }

    List<LineRange> getHunks() {
        return hunks;
    }

    // --- DiffModel

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getRowIndex(int line, DiffSide side) {
        int[] index = side.isLeft() ? leftRow : rightRow;
        // A negative line maps to row 0 and a line past the end maps to rows.size(), one past the
        // last row.
        return line < 0 ? 0 : line >= index.length ? rows.size() : index[line];
    }

    @Override
    public int getLineAt(int row, DiffSide side) {
        // A row out of range gives -1, the same as a row without a line on that side.
        return row < 0 || row >= rows.size() ? -1 : rows.get(row)[side.isLeft() ? 0 : 1];
    }

    @Override
    public String getRowText(int row, DiffSide side) {
        int line = getLineAt(row, side);
        // The side is turned into an EditorSide so that the Pane overload, which returns the raw
        // list, is used.
        return line < 0 ? "" : getLines(side.isLeft() ? EditorSide.LEFT : EditorSide.RIGHT).get(line);
    }

    @Override
    @Nullable
    public LineBlock getBlockAt(int row) {
        int block = row < 0 || row >= rows.size() ? -1 : rows.get(row)[2];
        return block < 0 ? null : hunks.get(block);
    }

    @Override
    @Nullable
    public List<TextRange> getInnerChanges(int row) {
        LineRange block = (LineRange) getBlockAt(row);
        if (block == null) {
            return null;
        }
        // The constructor puts each hunk line on its own row, so a block row carries a line on
        // only one side; that side's spans are read.
        boolean isLeft = getLineAt(row, DiffSide.left) >= 0;
        List<InnerlineSpan>[] spans = isLeft ? leftSpans : rightSpans;
        // The identity map lists a span object only once, even when several lines refer to it;
        // equal but distinct spans are all kept.
        Map<TextRange, Boolean> changes = new IdentityHashMap<>();
        List<TextRange> result = new ArrayList<>();
        // Scans every line of the block on that side, not only the row's own line.
        for (int line = isLeft ? block.getLeftStart() : block.getRightStart(); line <= (isLeft ? block.getLeftEnd() : block.getRightEnd()); line++) {
            for (InnerlineSpan span : spans[line] == null ? Collections.<InnerlineSpan>emptyList() : spans[line]) {
                if (span.getSpan().isValid() && changes.put(span.getSpan(), true) == null) {
                    result.add(span.getSpan());
                }
            }
        }
        return result.isEmpty() ? null : result;
    }

    @Override
    public LineList getLines(DiffSide side) {
        return new LineList(side.isLeft() ? left : right);
    }

    @Override
    public int getLineCount(DiffSide side) {
        return (side.isLeft() ? left : right).size();
    }

    @Override
    public int getMappedLineCount(DiffSide side) {
        return getLineCount(side);
    }

    @Override
    @Nullable
    public String getLeftLineSeparator() {
        return separator(left);
    }

    @Override
    @Nullable
    public String getRightLineSeparator() {
        return separator(right);
    }

    @Nullable
    private static String separator(List<String> lines) {
        // The first line that ends with a break decides: "\r\n" if it ends that way, otherwise its
        // last character. Null means no line has a break.
        for (String line : lines) {
            if (line.endsWith("\r\n")) {
                return "\r\n";
            }
            if (TextUtil.endsWithLineBreak(line)) {
                return line.substring(line.length() - 1);
            }
        }
        return null;
    }

    // --- what LineReplacement reads

    List<String> getLines(Pane side) {
        return side.isLeft() ? left : right;
    }

    int getLineCount(Pane side) {
        return getLines(side).size();
    }

    /**
     * The side's lines, where an empty last line (the end of a text that ends with a line break)
     * counts twice: as a line and as the end of the text.
     */
    int getRowCount(Pane side) {
        List<String> lines = getLines(side);
        // Example: ["a\n", ""] gives 2 + 1 = 3; a blank last line adds one.
        return lines.size() + (!lines.isEmpty() && Strings.isBlank(lines.getLast()) ? 1 : 0);
    }

    int rowOf(int line, Pane side) {
        // Unlike getRowIndex this does no bounds check, so line must be a valid line of the side.
        return (side.isLeft() ? leftRow : rightRow)[line];
    }

    Cell[] cellsAt(int row, boolean isLeft) {
        int line = rows.get(row)[isLeft ? 0 : 1];
        // A row without a line on that side gives an empty array.
        return line < 0 ? new Cell[0] : (isLeft ? leftCells : rightCells)[line];
    }

    /**
     * The inner-line spans of the row's line (the left one on a shared row).
     */
    @Nullable
    List<InnerlineSpan> getSpans(int row) {
        int[] lines = rows.get(row);
        // Right spans are read when the left line is missing or has no spans, and may still be
        // null.
        return lines[0] >= 0 && leftSpans[lines[0]] != null ? leftSpans[lines[0]] : lines[1] >= 0 ? rightSpans[lines[1]] : null;
    }

    MatchMode getMatchMode() {
        return matchMode;
    }

    // --- LineSequence, for LineMask

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public int size(Side side) {
        return (side.isLeft() ? left : right).size();
    }

    @Override
    public int mapIndex(int line, Side side) {
        return (side.isLeft() ? leftRow : rightRow)[line];
    }

    @Override
    public TextSpan[] getSegments(int row, Side side) {
        int line = rows.get(row)[side.isLeft() ? 0 : 1];
        List<InnerlineSpan> spans = line < 0 ? null : (side.isLeft() ? leftSpans : rightSpans)[line];
        // New TextSpan arrays are built on every call.
        return spans == null ? new TextSpan[0] : spans.stream().map(span -> new TextSpan(span.begin(), span.end())).toArray(TextSpan[]::new);
    }

    // --- DiffSession

    @Override
    public HashableLines getLayout(@NotNull Side eitherSide) {
        if (eitherSide.isLeft()) {
            // Each pane is built on first request and cached, so markers put into it stay for
            // later calls.
            return leftPane != null ? leftPane : (leftPane = new DiffPane(this, EditorSide.LEFT, leftSpans));
        }
        return rightPane != null ? rightPane : (rightPane = new DiffPane(this, EditorSide.RIGHT, rightSpans));
    }

    @Override
    @NotNull
    public LineModel getState() {
        // Built on first call and cached, so it shows the rows as they stood then.
        if (state == null) {
            int count = rows.size();
            SequenceToken[] tokens = new SequenceToken[count];
            int[] numbers = new int[count];
            int[] leftIndexes = new int[count];
            int[] rightIndexes = new int[count];
            String[] strings = new String[count];
            Object[] objects = new Object[count];
            for (int row = 0; row < count; row++) {
                leftIndexes[row] = rows.get(row)[0];
                rightIndexes[row] = rows.get(row)[1];
                // Number and text come from the left line when the row has one, otherwise from the
                // right line.
                numbers[row] = leftIndexes[row] >= 0 ? leftIndexes[row] : rightIndexes[row];
                DiffSide side = leftIndexes[row] >= 0 ? DiffSide.left : DiffSide.right;
                strings[row] = getRowText(row, side);
                // Only rows inside a hunk carry spans.
                List<InnerlineSpan> spans = rows.get(row)[2] < 0 ? null : getSpans(row);
                objects[row] = spans;
                tokens[row] = new SequenceToken(LineKind.text, spans);
            }
            List<DiffHunk> groups = new ArrayList<>();
            for (LineRange hunk : hunks) {
                // A hunk's first row is the row of its first left line, or of its first right line
                // when it has no left lines. Its left rows and then its right rows follow in a
                // block. For example, first row 3 with 2 left and 3 right lines gives DiffHunk(3,
                // 5, 8).
                int first = hunk.getLeftEnd() >= hunk.getLeftStart() ? leftRow[hunk.getLeftStart()] : rightRow[hunk.getRightStart()];
                int rightStart = first + hunk.getLineCount(DiffSide.left);
                groups.add(new DiffHunk(first, rightStart, rightStart + hunk.getLineCount(DiffSide.right)));
            }
            // The same group list is passed twice.
            state = new TokenDiffSequence(tokens, numbers, leftIndexes, rightIndexes, strings, objects, groups, groups, unifiedIndex, this);
        }
        return state;
    }

    /**
     * With resolveConflicts, the lines of the right side (the result of the changes), otherwise
     * every row of the unified pane.
     */
    @Override
    @NotNull
    public List getRows(boolean resolveConflicts) {
        if (resolveConflicts) {
            // Returns the right list itself.
            return right;
        }
        List<String> result = new ArrayList<>();
        for (int row = 0; row < rows.size(); row++) {
            // Each row's text comes from its left line when it has one.
            result.add(getRowText(row, rows.get(row)[0] >= 0 ? DiffSide.left : DiffSide.right));
        }
        return result;
    }

    /**
     * Appends the text of every row of the unified pane.
     */
    @Override
    public void appendTo(StringBuilder s) {
        getRows(false).forEach(s::append);
    }

    @Override
    public void update(@NotNull Side side, SourceName source, int line, boolean newMark) {
        ((DiffPane) getLayout(side)).markers.put(source, line);
    }

    @Override
    public void updateAt(SourceName source, int line, boolean newMark) {
        unifiedIndex.put(source, line);
    }

    @Override
    @Nullable
    public RangeMatcher findMarker(@NotNull Side side) {
        return side.isLeft() ? leftMatcher : rightMatcher;
    }

    @Override
    public boolean hasChanges() {
        // True when at least one hunk remains.
        return !hunks.isEmpty();
    }

    /**
     * True once an apply has produced a newer document.
     */
    @Override
    public boolean isDirty() {
        return next != null;
    }
}
