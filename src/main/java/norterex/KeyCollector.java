/*
 * Records the data keys a plug-in offers, in insertion order. Adding a key twice keeps a single
 * entry.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the data keys a plug-in offers.
 */
public final class KeyCollector {
  private final Set<String> keys = new LinkedHashSet<>();

  public void add(@NotNull String key) {
    keys.add(key);
  }

  public boolean contains(@NotNull String key) {
    return keys.contains(key);
  }
}
