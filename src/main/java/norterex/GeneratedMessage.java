package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit message written by the model, with the key of the changes it describes.
 */
record GeneratedMessage(@NotNull String text, @NotNull String changesKey) {
}
