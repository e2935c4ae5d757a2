/*
 * Produces a non-null ModelState from a base DiffModel and an existing state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ContextInitializer {
    @NotNull
    ModelState initialize(@NotNull DiffModel base, @NotNull ModelState existing);
}
