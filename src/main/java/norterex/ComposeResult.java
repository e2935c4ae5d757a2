package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the composer knows about the message for the current changes: the message generated for
 * them, if any, and whether the message area is empty.
 */
final class ComposeResult {
  @Nullable
  private final GeneratedMessage message;
  private final boolean messageEmpty;

  ComposeResult(@Nullable GeneratedMessage message, boolean messageEmpty) {
    this.message = message;
    this.messageEmpty = messageEmpty;
  }

  @Nullable
  public GeneratedMessage getMessage() {
    return this.message;
  }

  public boolean isMessageEmpty() {
    return this.messageEmpty;
  }
}
