package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of a diff as one sequence of lines: per row its token, its text and its data (the
 * row's inner-line spans). Which side's lines a row holds comes from the diff model. The rows'
 * line numbers on their own side and the editable flag are handed in too; the unified pane reads
 * neither (its rows are not edited in place).
 */
public class TokenSequence {
    private final SequenceToken[] tokens;
    private final String[] texts;
    private final Object[] data;
    private final DiffModel model;

    TokenSequence(SequenceToken[] tokens, int[] singleIndexes, String[] strings, Object[] objects, DiffModel context, boolean editable) {
        this.tokens = tokens;
        this.texts = strings;
        this.data = objects;
        this.model = context;
    }

    int getLeftLine(int row) {
        return model.getLineAt(row, DiffSide.left);
    }

    int getRightLine(int row) {
        return model.getLineAt(row, DiffSide.right);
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
