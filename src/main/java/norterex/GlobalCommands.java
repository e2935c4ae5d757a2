package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * The window's command that needs no selection: Add or Create Repository.
 */
public final class GlobalCommands {
	private static RepositoryGroups groups;
	private static WindowContext window;
	private static RepositoryOpener opener;

	private GlobalCommands() {
	}

	static void install(@NotNull RepositoryGroups repositoryGroups, @NotNull WindowContext windowContext, @NotNull RepositoryOpener repositoryOpener) {
		groups = repositoryGroups;
		window = windowContext;
		opener = repositoryOpener;
	}

	/**
	 * Asks for a directory; adds and opens the repository there, or creates one when there is none.
	 */
	public static void run() {
		final TextEditor[] field = new TextEditor[1];
		final SimpleDialog dialog = new SimpleDialog(SWT.DIALOG_TRIM | SWT.RESIZE, "sgRepositoryAdd", AddRepositoryText.addOrCreateTitle(), AddRepositoryText.selectRepositoryDescription(), window) {
			@Override
			@NotNull
			protected Control createContent(@NotNull Composite parent) {
				final Composite panel = Layouts.createPanel(parent);
				field[0] = TextEditor.createLabeled(AddRepositoryText.repositoryLabel(), panel);
				field[0].configure(false, true);
				field[0].addEditorListener(event -> getButtonBar().setOkEnabled(field[0].getTrimmedValue() != null));
				PanelLayout.of(panel).place(field[0]);
				field[0].focus();
				return panel;
			}

			@Override
			protected void onOk() {
				final String value = field[0].getTrimmedValue();
				super.onOk();
				if (value != null) {
					addOrCreate(Path.of(value).toAbsolutePath().normalize());
				}
			}
		};
		dialog.setTitle(AddRepositoryText.addOrCreateTitle());
		dialog.getButtonBar().setOkEnabled(false);
		dialog.open(new Callback() {
			@Override
			protected void run() {
			}
		});
	}

	private static void addOrCreate(@NotNull Path path) {
		try {
			if (!NorteRex.GIT_WORK_TREE.isRepository(path)) {
				Files.createDirectories(path);
				Git.init().setDirectory(path.toFile()).call().close();
			}
			final List<FileNode> nodes = new ArrayList<>(List.of(new FileNode(path, path.getParent(), System.currentTimeMillis())));
			for (Object repository : FileNode.createNodes(nodes, groups)) {
				opener.open((Repository) repository, null);
			}
		}
		catch (Exception e) {
			final MessageBox box = new MessageBox(window.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText(AddRepositoryText.addOrCreateTitle());
			box.setMessage("'" + path + "' could not be added: " + e.getMessage());
			box.open();
		}
	}
}
