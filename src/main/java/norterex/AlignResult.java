package norterex;

import java.util.List;

/**
 * What LineAligner found: the aligned pieces of the hunks, and the inner-line spans per line.
 */
final class AlignResult {
    final AlignListener listener;
    final List<LineRange> matches;

    AlignResult(AlignListener listener, List<LineRange> matches) {
        this.listener = listener;
        this.matches = matches;
    }
}
