package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the note written for a reply: appended after an earlier note or replacing it. Both give
 * the reply's body; NoteWriter decides whether an earlier note is kept.
 */
public final class NoteBuilder {
  private final NoteBody body;

  private NoteBuilder(@NotNull NoteBody body) {
    this.body = body;
  }

  public static @NotNull NoteBuilder appendTo(@NotNull NoteBody body) {
    return new NoteBuilder(body);
  }

  public static @NotNull NoteBody replace(@NotNull NoteBody body) {
    return body;
  }

  public @NotNull NoteBody finish(boolean keepTrailingNewline) {
    return body.normalized(keepTrailingNewline);
  }
}
