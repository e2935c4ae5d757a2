/*
 * Holds one parsed annotation entry. Its nullable parts are settings that were absent, and the
 * timeout is kept in milliseconds.
 */
package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One configured annotation entry.
 */
public record AnnotationSpec(@NotNull String id, @NotNull String displayName, @Nullable String prompt, @Nullable NoteRef notesRef,
                             @NotNull RunMode runMode, @NotNull DiffMode diffMode, @Nullable Pattern messagePattern,
                             @Nullable Pattern resolveNotePattern, int maxDiffSize, @Nullable Integer contextLines, int timeoutMillis) {
  /**
   * Only BACKGROUND gives true; every other mode gives false.
   */
  public boolean isBackground() {
    return runMode == RunMode.BACKGROUND;
  }
}
