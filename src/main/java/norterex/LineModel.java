/*
 * Extends DiffSource with per-index start, end and side, marker hunks, item lookup and the full
 * line list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineModel extends DiffSource {
    int getStart(int index);

    int getEnd(int index);

    LineSide getHunk(int index);

    int indexOfItem(SourceName sourceName);

    @NotNull
    List getLines();

    @Nullable
    DiffHunk getMarker(int index);
}
