/*
 * Keeps the views' current repositories in insertion order, and hands each listener its own copy
 * whenever the set really changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories the window's views show now.
 */
public final class SelectionHolder {
	private final List<Consumer<Set<Repository>>> listeners = new ArrayList<>();
	private Set<Repository> selected = new LinkedHashSet<>();

	/**
	 * A copy the caller may change.
	 */
	@NotNull
	public Set<Repository> getSelected() {
		return new HashSet<>(selected);
	}

	public void setSelected(@NotNull Set<Repository> repositories) {
		// An equal set is ignored, so listeners hear only of real changes.
		if (repositories.equals(selected)) {
			return;
		}
		selected = new LinkedHashSet<>(repositories);
		for (Consumer<Set<Repository>> listener : new ArrayList<>(listeners)) {
			// Each listener gets a separate copy, so one listener changing its set cannot affect
			// another.
			listener.accept(getSelected());
		}
	}

	public void addListener(@NotNull Consumer<Set<Repository>> listener) {
		listeners.add(listener);
	}
}
