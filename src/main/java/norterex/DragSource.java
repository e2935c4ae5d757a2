package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a drag started: the repository whose log nodes are dragged.
 */
interface DragSource {
	@NotNull org.eclipse.jgit.lib.Repository getGitRepository();
}
