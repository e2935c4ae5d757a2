/*
 * Predicate over a start/end range pair, with an optional side and non-null text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RangeMatcher {
    boolean accept(int start, int end, int otherStart, int otherEnd, @Nullable DiffSide side, @NotNull String text);
}
