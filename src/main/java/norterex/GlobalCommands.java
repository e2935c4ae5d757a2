/*
 * Static entry point for adding a repository by directory: install stores the groups, window and
 * opener that run later reads, so install must be called before run. run asks for a path in a text
 * dialog and hands its absolute, normalized form to addOrCreate. If the directory holds no
 * repository, addOrCreate creates the directory and initializes one, closing the Git handle at
 * once. It then passes one file node for the path, together with the groups, to
 * FileNode.createNodes and opens each repository that comes back, reporting any failure in an
 * error box.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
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
		SimpleDialog.askText("sgRepositoryAdd", AddRepositoryText.addOrCreateTitle(), AddRepositoryText.selectRepositoryDescription(), window,
				AddRepositoryText.addOrCreateTitle(), AddRepositoryText.repositoryLabel(), null, null,
				value -> addOrCreate(Path.of(value).toAbsolutePath().normalize()));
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
