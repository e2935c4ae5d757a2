package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Ties radio items together: selecting one value tells every item, so each can update its check mark.
 */
final class RadioGroup {
  private final List<Consumer<Object>> listeners = new ArrayList<>();

  public void addListener(@NotNull Consumer<Object> listener) {
    this.listeners.add(listener);
  }

  public void select(@NotNull Object value) {
    for (Consumer<Object> listener : List.copyOf(this.listeners)) {
      listener.accept(value);
    }
  }
}
