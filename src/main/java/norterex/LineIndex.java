package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The line that each named marker (such as the caret) sits on.
 */
final class LineIndex {
    private final Map<SourceName, LinePosition> positions = new HashMap<>();

    @Nullable
    LinePosition find(SourceName name) {
        return positions.get(name);
    }

    void put(SourceName name, int index) {
        positions.put(name, new LinePosition(index));
    }
}
