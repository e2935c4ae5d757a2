package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note found under a notes ref: the commit it is on, its text and the essence of that commit.
 */
public record NoteInfo(@NotNull ObjectId commit, @NotNull String body, @Nullable String diffHash, @Nullable NoteEssence essence) {
}
