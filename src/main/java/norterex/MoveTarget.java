package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a node is moved to.
 */
public record MoveTarget(@NotNull RepositoryPath path, @NotNull MovePlacement placement) {
}
