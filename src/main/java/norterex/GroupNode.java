package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the repository tree: a repository or a group.
 */
public interface GroupNode {
	@NotNull
	String getName();

	void setName(@NotNull String name);
}
