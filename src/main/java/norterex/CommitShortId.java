package norterex;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/**
 * The abbreviated form of a commit id, as Git shows it (7 digits).
 */
public record CommitShortId(@NotNull String text) {
  public static @NotNull CommitShortId of(@NotNull ObjectId id) {
    return new CommitShortId(id.abbreviate(Constants.OBJECT_ID_ABBREV_STRING_LENGTH).name());
  }

  @Override
  public String toString() {
    return text;
  }
}
