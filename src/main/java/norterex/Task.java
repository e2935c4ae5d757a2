package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A piece of work run under a lock of the repository store, giving a result.
 */
@FunctionalInterface
public interface Task {
	@Nullable
	Object run();
}
