package norterex;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Computation {
  private Computation() {
  }

  /**
   * The computed value, or null when the user cancelled it.
   */
  public static <T> @Nullable T compute(@NotNull Supplier<T> computation) {
    try {
      return computation.get();
    } catch (CancellationException e) {
      return null;
    }
  }
}
