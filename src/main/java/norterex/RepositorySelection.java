/*
 * Holds the tree's current selection as a TreeSelection that is rebuilt on each setSelection call,
 * together with the focused node, and notifies listeners after each change. The set getters hand
 * out fresh copies of the current TreeSelection's contents, so callers may change them. The
 * single-item and count getters are derived from those copies.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The live selection of the repository tree: the selected repositories and groups and the
 * focused row. The tree sets it; actions read it.
 */
public final class RepositorySelection implements SelectionModel, RepositoryTreeSelection {
	private final GroupStore store;
	private final List<Runnable> listeners = new ArrayList<>();
	private TreeSelection current;
	/**
	 * Starts as a node built from two nulls until the tree first reports a focus.
	 */
	private RepositoryNode focus = new RepositoryNode(null, null);

	public RepositorySelection(@NotNull GroupStore store) {
		this.store = store;
		this.current = new TreeSelection(Set.of(), Set.of(), store);
	}

	public void setSelection(@NotNull Set<Repository> repositories, @NotNull Set<RepositoryGroup> groups, @NotNull RepositoryNode focus) {
		this.current = new TreeSelection(repositories, groups, store);
		this.focus = focus;
		// Iterates over a copy, so a listener may add listeners while it is being told without
		// breaking the loop.
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}

	@Override
	public void addSelectionListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	@Override
	@NotNull
	public TreeSelection getTreeSelection() {
		return current;
	}

	@NotNull
	public TreeSelection getSelectedNodes() {
		return current;
	}

	@NotNull
	public RepositoryNode getFocus() {
		return focus;
	}

	@NotNull
	public Set<Repository> getRepositoryEntries() {
		return getRepositories();
	}

	@NotNull
	public Set<RepositoryGroup> getGroupEntries() {
		return getGroups();
	}

	@NotNull
	public Set<Repository> getRepositories() {
		return new HashSet<Repository>(current.getSelectedRepositories());
	}

	@NotNull
	public Set<RepositoryGroup> getGroups() {
		return new HashSet<RepositoryGroup>(current.getSelectedGroups());
	}

	@NotNull
	@SuppressWarnings("rawtypes")
	public List getAllSelectedRepositories() {
		return Lists.sorted(getRepositories(), RepositoryOrder.INSTANCE);
	}

	public int getRepositoryCount() {
		return current.getRepositoryCount();
	}

	public int getGroupCount() {
		// Counts the selected nodes that are not repositories, as the TreeSelection reports them.
		return current.getNonRepositoryCount();
	}

	public int getOpenRepositoryCount() {
		int count = 0;
		for (Repository repository : getRepositories()) {
			if (repository.isOpen()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The only selected node, or null when none or several are selected.
	 */
	@Nullable
	public RepositoryEntry getEntry() {
		// Checks the whole selection's size first instead of relying only on the per-kind single
		// lookups below.
		if (current.getSize() != 1) {
			return null;
		}
		final Repository repository = getRepository();
		return repository != null ? repository : getGroup();
	}

	@Nullable
	public Repository getRepository() {
		return CollectionUtil.singleOrNull(getRepositories());
	}

	@Nullable
	public RepositoryGroup getGroup() {
		return CollectionUtil.singleOrNull(getGroups());
	}

	/**
	 * The selected repositories and all repositories in the selected groups of the tree.
	 */
	@NotNull
	public Set<Repository> getRepositoriesIn(@NotNull GroupStore tree) {
		// Starts from a fresh copy of the selected repositories, so adding group members leaves
		// the selection untouched. A repository that is both selected and inside a selected group
		// appears only once, because the result is a set.
		final Set<Repository> result = getRepositories();
		for (RepositoryGroup group : getGroups()) {
			result.addAll(tree.getRepositories(group));
		}
		return result;
	}
}
