package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One side of a diff document as its side editor lays it out: the side's lines, their inner-line
 * spans, the blocks and the named markers (such as the caret).
 */
final class DiffPane implements HashableLines {
    /**
     * The marker of the caret line.
     */
    static final SourceName CARET_KEY = new SourceName("caret");

    final LineIndex markers = new LineIndex();
    private final DiffDocument document;
    private final EditorSide side;
    private final List<String> lines;
    private final List<InnerlineSpan>[] spans;

    DiffPane(DiffDocument document, EditorSide side, List<InnerlineSpan>[] spans) {
        this.document = document;
        this.side = side;
        this.lines = document.getLines(side);
        this.spans = spans;
    }

    @Override
    public String getName() {
        return side.isLeft() ? "left" : "right";
    }

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public LineKind getKind(int line) {
        return LineKind.text;
    }

    @Override
    public String getText(int line) {
        return lines.get(line);
    }

    @Override
    @Nullable
    public Object getData(int line) {
        return null;
    }

    @Override
    @Nullable
    public TextSpan[] getSpans(int line) {
        List<InnerlineSpan> list = getRanges(line);
        return list == null ? null : list.stream().map(span -> new TextSpan(span.begin(), span.end())).toArray(TextSpan[]::new);
    }

    @Override
    @Nullable
    public List<InnerlineSpan> getRanges(int line) {
        return line < 0 || line >= spans.length ? null : spans[line];
    }

    @Override
    public LineKind getChunk(int index) {
        return getKind(index);
    }

    /**
     * The line's number in its file: all lines of the side are shown.
     */
    @Override
    public int getOffset(int index) {
        return index;
    }

    /**
     * at: the block holding the line; before: the block that ends right before it; after: the
     * block that starts right after it. A block without lines on this side sits before the line
     * at its position.
     */
    @Override
    @Nullable
    public BlockRange findAt(int index, BlockRelation relation) {
        for (LineRange hunk : document.getHunks()) {
            int start = hunk.startOf(side);
            int end = hunk.endOf(side) + 1;
            if (relation == BlockRelation.at && start <= index && index < end
                    || relation == BlockRelation.before && end == index
                    || relation == BlockRelation.after && start == index + 1) {
                return new BlockRange(hunk.getLeftStart(), hunk.getLeftEnd() + 1, hunk.getRightStart(), hunk.getRightEnd() + 1);
            }
        }
        return null;
    }

    @Override
    public int indexOfItem(SourceName sourceName) {
        LinePosition position = markers.find(sourceName);
        return position == null ? -1 : position.index;
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
