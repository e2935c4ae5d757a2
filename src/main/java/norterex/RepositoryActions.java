package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out the item actions of the repository tree on RepositoryGroups: rename, remove and
 * refresh.
 */
public final class RepositoryActions {
	private final RepositoryGroups groups;
	private final WindowContext window;
	private final RepositoryFilter filter;
	private final RepositoryViewContext context;

	public RepositoryActions(@NotNull RepositoryGroups groups, @NotNull WindowContext window, @NotNull RepositoryFilter filter, @NotNull RepositoryViewContext context) {
		this.groups = groups;
		this.window = window;
		this.filter = filter;
		this.context = context;
	}

	/**
	 * Asks for a new name of the repository or group and renames it.
	 */
	public void handleEntry(@Nullable RepositoryEntry entry) {
		if (entry == null) {
			return;
		}
		final TextEditor[] field = new TextEditor[1];
		final SimpleDialog dialog = new SimpleDialog(SWT.DIALOG_TRIM | SWT.RESIZE, "sgRepositoryRename", "Enter the new name", "The name is shown in the repository tree.", window) {
			@Override
			@NotNull
			protected Control createContent(@NotNull Composite parent) {
				final Composite panel = Layouts.createPanel(parent);
				field[0] = TextEditor.createLabeled("Name", panel);
				field[0].configure(false, true);
				field[0].setValue(entry.getName());
				field[0].addEditorListener(event -> getButtonBar().setOkEnabled(field[0].getTrimmedValue() != null));
				PanelLayout.of(panel).place(field[0]);
				field[0].focus();
				return panel;
			}

			@Override
			protected void onOk() {
				final String name = field[0].getTrimmedValue();
				super.onOk();
				if (name != null) {
					groups.renameNode(entry, name);
				}
			}
		};
		dialog.setTitle("Rename");
		dialog.getButtonBar().setOkText("Rename");
		dialog.open(new Callback() {
			@Override
			protected void run() {
			}
		});
	}

	/**
	 * Removes the repositories and groups from the tree; removed repositories stop being shown.
	 */
	public void handleEntries(@NotNull Set<Repository> repositories, @NotNull Set<RepositoryGroup> groupSet, @NotNull SelectionHolder target) {
		context.runCommand(() -> groups.removeRepositoriesAndGroups(repositories, groupSet));
		final Set<Repository> shown = target.getSelected();
		shown.retainAll(groups.getRepositories());
		target.setSelected(shown);
	}

	/**
	 * Checks again whether the repositories exist, and marks them recently used.
	 */
	public void handleRepositories(@NotNull Set<Repository> repositories) {
		context.runCommand(() -> groups.updateRepositories(repositories, filter, true));
	}

	/**
	 * Told of the repositories the action would now work on: keeps their state current.
	 */
	public void updateRepositories(@NotNull UiAction action, @NotNull Set<Repository> repositories) {
		groups.updateRepositories(repositories, filter, false);
	}
}
