package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refers to a commit by its id.
 */
public record CommitIdRef(@NotNull ObjectId id) {
}
