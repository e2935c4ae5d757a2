package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A live selection of the repository tree.
 */
public interface RepositoryTreeSelection {
	/**
	 * The selection as it is now.
	 */
	@NotNull
	TreeSelection getTreeSelection();
}
