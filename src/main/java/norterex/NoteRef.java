package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A notes ref, e.g. refs/notes/ai; a name without "refs/" is taken below refs/notes/.
 */
public record NoteRef(@NotNull String name) {
  public static @NotNull NoteRef of(@NotNull String name) {
    return new NoteRef(name.startsWith("refs/") ? name : "refs/notes/" + name);
  }

  @Override
  public String toString() {
    return name;
  }
}
