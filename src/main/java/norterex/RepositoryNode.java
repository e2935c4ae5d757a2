package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the repository tree: a repository or group and the row of the group holding it
 * (null at the top level). The root row has no node.
 */
public final class RepositoryNode {
	@Nullable
	private final GroupNode node;
	@Nullable
	private final RepositoryNode parentNode;

	public RepositoryNode(@Nullable GroupNode node, @Nullable RepositoryNode parentNode) {
		this.node = node;
		this.parentNode = parentNode;
	}

	@Nullable
	public RepositoryNode getParentNode() {
		return parentNode;
	}

	/**
	 * The place where this row stands: the names of the groups that hold it.
	 */
	@NotNull
	public RepositoryPath getPath() {
		final List<String> names = new ArrayList<>();
		for (RepositoryNode row = parentNode; row != null && row.node != null; row = row.parentNode) {
			names.addFirst(row.node.getName());
		}
		return new RepositoryPath(names);
	}
}
