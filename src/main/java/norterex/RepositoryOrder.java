/*
 * Sorts repositories by name, ignoring case, and falls back to path order so two repositories with
 * the same name still get a fixed order.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders repositories by name, then by path.
 */
public final class RepositoryOrder implements Comparator<Repository> {
	public static final RepositoryOrder INSTANCE = new RepositoryOrder();

	private RepositoryOrder() {
	}

	@Override
	public int compare(Repository a, Repository b) {
		final int result = a.getName().compareToIgnoreCase(b.getName());
		return result != 0 ? result : a.getPath().compareTo(b.getPath());
	}
}
