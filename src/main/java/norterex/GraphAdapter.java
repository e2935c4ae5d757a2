package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The view of the log's commits that ParentFinder works on.
 */
interface GraphAdapter {
	/**
	 * The commits a dragged commit may be placed on, in log order.
	 */
	List getCandidates();

	@Nullable String getSubject(Object obj);

	Object toCommit(Object obj);

	@Nullable String getTypeLabel(Object obj);

	boolean isMovable(Object obj);
}
