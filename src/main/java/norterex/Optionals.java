package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class Optionals {
  private Optionals() {
  }

  /**
   * Applies the function to a value that may be null; null stays null.
   */
  public static <T, R> @Nullable R map(@Nullable T value, Function<? super T, ? extends R> function) {
    return value == null ? null : function.apply(value);
  }
}
