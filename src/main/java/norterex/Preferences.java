/*
 * Holds the settings file loaded through JGit's FileBasedConfig, and looks up single keys from
 * system properties or a properties file that is read again on every lookup. withRepository makes
 * a copy that shares the same directory and config object but carries the repository's head,
 * note-ref snapshot and annotation configuration. The public constructor starts with no head and
 * with an empty snapshot and configuration.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import com.syntevo.q.core.prop.PropValues;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's settings: the file {@value #FILE_NAME} (git-config style) in the configuration
 * directory, and values {@code norterex.<key>} given as system properties or in the configuration
 * directory's {@code preferences.properties} (for instance {@code norterex.ai.apiKey.openai=...}). A copy made by {@link #withRepository} also carries the
 * state of the open repository.
 */
public class Preferences {
    public static final String FILE_NAME = "norterex.config";

    @NotNull
    private final Path configDir;
    @NotNull
    private final FileBasedConfig config;
    @Nullable
    private final ObjectId headId;
    @NotNull
    private final NoteRefSnapshot noteRefSnapshot;
    @NotNull
    private final AnnotationConfigSet annotationConfig;

    public Preferences(@NotNull Path configDir) {
        this(configDir, load(configDir), null, NoteRefSnapshot.EMPTY, AnnotationConfigSet.EMPTY);
    }

    private Preferences(@NotNull Path configDir, @NotNull FileBasedConfig config, @Nullable ObjectId headId, @NotNull NoteRefSnapshot noteRefSnapshot,
                        @NotNull AnnotationConfigSet annotationConfig) {
        this.configDir = configDir;
        this.config = config;
        this.headId = headId;
        this.noteRefSnapshot = noteRefSnapshot;
        this.annotationConfig = annotationConfig;
    }

    @NotNull
    private static FileBasedConfig load(@NotNull Path configDir) {
        FileBasedConfig config = new FileBasedConfig(configDir.resolve(FILE_NAME).toFile(), FS.DETECTED);
        try {
            config.load();
        } catch (IOException | ConfigInvalidException e) {
            Log.logger.warn("Can't read the settings " + config.getFile() + ": " + e.getMessage());
        }
        return config;
    }

    /**
     * The settings file's sections; {@link #save()} writes changes back.
     */
    @NotNull
    public FileBasedConfig config() {
        return this.config;
    }

    public void save() throws IOException {
        // Creates the configuration directory first, so the first save into a new directory works.
        this.config.getFile().getParentFile().mkdirs();
        this.config.save();
    }

    @Nullable
    public String get(@NotNull String key) {
        // A system property takes priority; the properties file is consulted only when the
        // property is absent.
        String value = System.getProperty("norterex." + key);
        if (value == null) {
            Properties properties = new Properties();
            // Read on every call, so edits to the file apply without a restart; any IOException
            // simply leaves the value unset.
            try (Reader reader = Files.newBufferedReader(this.configDir.resolve(PropValues.FILE_NAME), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                // no such file: the value is not set
            }
            value = properties.getProperty("norterex." + key);
        }
        // Blank values count as unset; others are trimmed, so " abc " is returned as "abc".
        return value == null || value.isBlank() ? null : value.trim();
    }

    @NotNull
    public Preferences withRepository(@Nullable ObjectId headId, @NotNull NoteRefSnapshot noteRefSnapshot, @NotNull AnnotationConfigSet annotationConfig) {
        // The config object is shared, not copied, so edits and saves made through either instance
        // affect both.
        return new Preferences(this.configDir, this.config, headId, noteRefSnapshot, annotationConfig);
    }

    @Nullable
    public ObjectId headId() {
        return this.headId;
    }

    @NotNull
    public NoteRefSnapshot noteRefSnapshot() {
        return this.noteRefSnapshot;
    }

    @NotNull
    public AnnotationConfigSet annotationConfig() {
        return this.annotationConfig;
    }
}
