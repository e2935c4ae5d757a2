package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a running commit message generation does when the user edits the message meanwhile.
 */
enum ConcurrencyMode {
  /** Keep generating; the reply follows the user's text as its description. */
  DESCRIPTION("description"),
  /** Keep generating without touching the message; the reply can be inserted later. */
  BACKGROUND("background"),
  /** Stop the generation. */
  NONE("none");

  private final String key;

  ConcurrencyMode(@NotNull String key) {
    this.key = key;
  }

  @NotNull
  public String getKey() {
    return this.key;
  }

  @NotNull
  public static ConcurrencyMode parse(@Nullable String key, @NotNull ConcurrencyMode defaultMode) {
    for (ConcurrencyMode mode : values()) {
      if (mode.key.equals(key)) {
        return mode;
      }
    }
    return defaultMode;
  }
}
