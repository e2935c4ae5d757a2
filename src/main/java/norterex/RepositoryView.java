package norterex;

import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * A view of the main window that shows the repository selected in the repositories tree
 * (log, changes, commit message). The main window hands each view the selected repository.
 */
public interface RepositoryView {
	void setRepository(@Nullable File workTree);
}
