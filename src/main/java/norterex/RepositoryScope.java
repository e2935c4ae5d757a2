package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories an action counts as already shown (for example the open ones).
 */
@FunctionalInterface
public interface RepositoryScope {
	boolean contains(@NotNull Repository repository);
}
