package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selection that tells listeners when it changes.
 */
public interface SelectionModel {
	void addSelectionListener(@NotNull Runnable listener);
}
