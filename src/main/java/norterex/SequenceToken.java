package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What the unified pane shows of one row besides its text: its kind and its inner-line spans.
 */
final class SequenceToken {
    final LineKind kind;
    @Nullable
    final List<InnerlineSpan> spans;

    SequenceToken(LineKind kind, @Nullable List<InnerlineSpan> spans) {
        this.kind = kind;
        this.spans = spans;
    }
}
