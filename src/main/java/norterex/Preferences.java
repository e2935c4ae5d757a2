package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's settings: the configuration directory, and values given as system properties
 * {@code norterex.<key>} (for instance {@code -Dnorterex.ai.apiKey.openai=...}).
 */
public class Preferences {
    @NotNull
    private final Path configDir;

    public Preferences(@NotNull Path configDir) {
        this.configDir = configDir;
    }

    @NotNull
    public Path getConfigDir() {
        return this.configDir;
    }

    @Nullable
    public String get(@NotNull String key) {
        String value = System.getProperty("norterex." + key);
        return value == null || value.isBlank() ? null : value.trim();
    }
}
