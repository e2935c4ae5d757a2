package norterex;

import java.util.List;

/**
 * The lines of one side of a diff, each with its line break.
 */
final class LineList {
    private final List<String> lines;

    LineList(List<String> lines) {
        this.lines = lines;
    }

    String getLine(int index) {
        return lines.get(index);
    }
}
