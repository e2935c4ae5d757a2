package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the repository views of the main window beside the repositories tree.
 */
final class MainViews {
	private MainViews() {
	}

	static @NotNull List<RepositoryView> create(@NotNull Composite parent, @NotNull Path configDir) {
		final List<RepositoryView> views = new ArrayList<>();
		return views;
	}
}
