/*
 * Checked exception for a failed Git operation, made from a message or wrapping a cause.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git operation failed.
 */
public class GitException extends Exception {
  public GitException(@NotNull String message) {
    super(message);
  }

  public GitException(@NotNull Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
