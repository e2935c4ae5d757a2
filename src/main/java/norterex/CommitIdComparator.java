package norterex;

import java.util.Comparator;

/**
 * Orders commit ids by their hex string.
 */
final class CommitIdComparator implements Comparator<CommitId> {
	static final CommitIdComparator INSTANCE = new CommitIdComparator();

	@Override
	public int compare(CommitId a, CommitId b) {
		return a.asString().compareTo(b.asString());
	}
}
