package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-connection options: an optional system prompt and what the connection is used for (for the log).
 */
public record ConnectionOptions(@Nullable String systemPrompt, @NotNull String purpose) {
}
