package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the log that GraphItemRenderer paints: its commit and refs, its lane, the lines of its
 * row and the bounds of what was painted.
 */
public interface GraphItem {
	@Nullable CommitId getCommitId();

	@NotNull List<Ref> getRefs();

	int getLane();

	int getLaneColor();

	@NotNull List<LaneLayouter.Line> getLines();

	@NotNull LayoutBounds getGraph();
}
