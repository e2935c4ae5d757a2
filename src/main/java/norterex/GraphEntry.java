package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One thing shown at a place in a log row - a RefEntry, the "HEAD" marker or the node itself -
 * together with the commit of that row.
 */
class GraphEntry {
	private final Object value;
	private final @Nullable CommitId commitId;

	GraphEntry(Object value, @Nullable CommitId commitId) {
		this.value = value;
		this.commitId = commitId;
	}

	Object getValue() {
		return value;
	}

	@Nullable CommitId getCommitId() {
		return commitId;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
