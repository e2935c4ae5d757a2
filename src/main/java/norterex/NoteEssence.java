package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a commit's diff depends on: its tree and its base's tree. Equal essences give equal diffs.
 */
public record NoteEssence(@NotNull ObjectId tree, @Nullable ObjectId baseTree) {
}
