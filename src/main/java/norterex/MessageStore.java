/*
 * Loads a properties file once at construction, keeps all reads and edits in memory, and writes
 * the whole set back in UTF-8 only when save is called. A missing file starts an empty store.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the generated commit messages and the commit message settings of each repository in a file
 * of the configuration directory.
 */
final class MessageStore {
  private final Path file;
  private final Properties entries = new Properties();

  MessageStore(@NotNull Path file) {
    this.file = file;
    if (Files.isRegularFile(file)) {
      try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
        this.entries.load(reader);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /** Adds a flag entry. */
  public void addEntry(@NotNull String key) {
    // The empty value marks presence only; hasEntry tests the key, so a flag counts as set even
    // though its value is empty.
    this.entries.setProperty(key, "");
  }

  public boolean hasEntry(@NotNull String key) {
    return this.entries.containsKey(key);
  }

  @Nullable
  public String get(@NotNull String key) {
    return this.entries.getProperty(key);
  }

  public void put(@NotNull String key, @NotNull String value) {
    this.entries.setProperty(key, value);
  }

  /** Removes every entry whose key starts with the prefix. */
  public void removeAll(@NotNull String prefix) {
    // The cast holds because load and setProperty only add string keys.
    this.entries.keySet().removeIf(key -> ((String)key).startsWith(prefix));
  }

  public void save() {
    try {
      // toAbsolutePath gives a bare file name a parent, so the directory exists before the writer
      // opens.
      Files.createDirectories(this.file.toAbsolutePath().getParent());
      try (Writer writer = Files.newBufferedWriter(this.file, StandardCharsets.UTF_8)) {
        this.entries.store(writer, "NorteRex commit messages");
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
