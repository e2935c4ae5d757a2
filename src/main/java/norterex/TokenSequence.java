package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of a diff as one sequence of lines: per row its token, its line number on its own
 * side, its text and its data (the row's inner-line spans). Which side's lines a row holds comes
 * from the diff model.
 */
public class TokenSequence {
    private final SequenceToken[] tokens;
    private final int[] lineNumbers;
    private final String[] texts;
    private final Object[] data;
    private final DiffModel model;
    private final boolean editable;

    TokenSequence(SequenceToken[] tokens, int[] singleIndexes, String[] strings, Object[] objects, DiffModel context, boolean editable) {
        this.tokens = tokens;
        this.lineNumbers = singleIndexes;
        this.texts = strings;
        this.data = objects;
        this.model = context;
        this.editable = editable;
    }

    int getLeftLine(int row) {
        return model.getLineAt(row, DiffSide.left);
    }

    int getRightLine(int row) {
        return model.getLineAt(row, DiffSide.right);
    }

    /**
     * The row's line number on its own side, 0-based.
     */
    int getLineNumber(int row) {
        return lineNumbers[row];
    }

    boolean isEditable() {
        return editable;
    }

    @NotNull
    public String getName() {
        return "unified";
    }

    public int size() {
        return texts.length;
    }

    public LineKind getKind(int row) {
        return tokens[row].kind;
    }

    public String getText(int row) {
        return texts[row];
    }

    @Nullable
    public Object getData(int row) {
        return data[row];
    }

    @Nullable
    public TextSpan[] getSpans(int row) {
        List<InnerlineSpan> spans = tokens[row].spans;
        return spans == null ? null : spans.stream().map(span -> new TextSpan(span.begin(), span.end())).toArray(TextSpan[]::new);
    }

    @Nullable
    public List getRanges(int row) {
        return tokens[row].spans;
    }
}
