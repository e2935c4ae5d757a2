package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A place in the repository tree: the names of the groups leading to it, outermost first.
 */
public record RepositoryPath(@NotNull List<String> groupNames) {
	public static final RepositoryPath ROOT = new RepositoryPath(List.of());
}
