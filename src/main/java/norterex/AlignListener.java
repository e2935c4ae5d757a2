package norterex;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the inner-line spans an alignment computed and hands them, line by line, to the sinks that
 * are bound to it.
 */
final class AlignListener {
    interface SpanSink {
        void accept(int index, List<InnerlineSpan> spans);
    }

    private final Map<Integer, List<InnerlineSpan>> left = new TreeMap<>();
    private final Map<Integer, List<InnerlineSpan>> right = new TreeMap<>();

    void add(boolean isLeft, int index, List<InnerlineSpan> spans) {
        (isLeft ? left : right).put(index, spans);
    }

    void bind(SpanSink leftSink, SpanSink rightSink, int leftCount, int rightCount) {
        left.forEach((index, spans) -> {
            if (index < leftCount) {
                leftSink.accept(index, spans);
            }
        });
        right.forEach((index, spans) -> {
            if (index < rightCount) {
                rightSink.accept(index, spans);
            }
        });
    }
}
