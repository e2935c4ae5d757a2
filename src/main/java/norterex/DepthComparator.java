/*
 * Sorts groups by their depth in depthByGroup, then by the slash-joined names of their ancestors
 * followed by their own name, so "A/B" comes before "A/C". Every group compared needs an entry in
 * depthByGroup: a missing one gives null, and unboxing it throws NullPointerException.
 */
package norterex;

import java.util.Comparator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Orders groups by nesting depth, outermost first; groups of one depth by their path of names.
 */
public final class DepthComparator implements Comparator<RepositoryGroup> {
	private final GroupStore store;
	private final Map<RepositoryGroup, Integer> depthByGroup;

	public DepthComparator(@NotNull GroupStore store, @NotNull Map<RepositoryGroup, Integer> depthByGroup) {
		this.store = store;
		this.depthByGroup = depthByGroup;
	}

	@Override
	public int compare(RepositoryGroup a, RepositoryGroup b) {
		final int result = Integer.compare(depthByGroup.get(a), depthByGroup.get(b));
		// String.compareTo is case-sensitive, so "B" sorts before "a".
		return result != 0 ? result : describe(a).compareTo(describe(b));
	}

	private String describe(RepositoryGroup group) {
		final StringBuilder sb = new StringBuilder();
		// Each group returned by getGroupPath is followed by '/', and the group's own name comes
		// last.
		for (RepositoryGroup parent : store.getGroupPath(group)) {
			sb.append(parent.getName()).append('/');
		}
		return sb.append(group.getName()).toString();
	}
}
