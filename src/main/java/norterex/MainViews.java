package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the repository views of the main window beside the repositories tree: the log on top,
 * the changes view and the commit message below it.
 */
final class MainViews {
	private MainViews() {
	}

	static @NotNull List<RepositoryView> create(@NotNull Composite parent, @NotNull Path configDir) {
		final List<RepositoryView> views = new ArrayList<>();
		final SashForm vertical = new SashForm(parent, SWT.VERTICAL);
		final LogView log = new LogView(vertical, configDir);
		LogDragAndDrop.install(log);
		AnnotatorSupport.install(log, configDir);
		views.add(log);
		final SashForm bottom = new SashForm(vertical, SWT.HORIZONTAL);
		views.add(new ChangesView(bottom, configDir));
		views.add(new CommitMessageView(bottom, configDir));
		bottom.setWeights(2, 1);
		vertical.setWeights(3, 2);
		return views;
	}
}
