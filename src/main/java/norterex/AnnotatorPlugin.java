package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plug-in of the main window that annotates commits.
 */
public interface AnnotatorPlugin {
  void initiate(@Nullable AnnotationState state, @Nullable ChatTransport aiClient, @NotNull KeyCollector keys, @NotNull String keyPrefix);

  void addDataKeys(@NotNull KeyCollector keyCollector, @NotNull String keyPrefix);

  void addMenuItems(@NotNull Menu menu);
}
