package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a checked exception where none may be thrown.
 */
public class WrappedException extends RuntimeException {
  public WrappedException(@NotNull Throwable cause) {
    super(cause);
  }
}
