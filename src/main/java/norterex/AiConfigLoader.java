package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the AI provider configuration that the setup screen stored in the configuration directory.
 */
class AiConfigLoader {
  private final AiSettings settings;

  AiConfigLoader(@NotNull Path configDir) {
    this.settings = new AiSettings(configDir);
  }

  /** The stored configuration, or null when no provider is set up. */
  @Nullable
  public ProviderConfiguration load() {
    return this.settings.load();
  }

  public boolean isConfigured() {
    return this.load() != null;
  }

  @NotNull
  public ChatTransport createTransport() {
    return this.settings.createTransport();
  }
}
