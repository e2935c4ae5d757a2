package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The root entry of a configuration kept as a YAML file. setString saves the file at once.
 */
public class ConfigStore extends ConfigEntry {
	private final Path file;
	private String savedText = "";

	public ConfigStore(@NotNull Path file) {
		this.file = file;
		if (Files.isRegularFile(file)) {
			try {
				savedText = Files.readString(file, StandardCharsets.UTF_8);
			}
			catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			final Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(savedText);
			if (root instanceof Map<?, ?> map) {
				readYaml(map);
			}
		}
	}

	@Override
	public void setString(@NotNull String key, @Nullable String value) {
		super.setString(key, value);
		save();
	}

	/**
	 * Writes the file when its content changed since it was read or last written.
	 */
	public synchronized void save() {
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		final String text = new Yaml(options).dump(toYaml());
		if (text.equals(savedText)) {
			return;
		}
		try {
			Files.createDirectories(file.toAbsolutePath().getParent());
			final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.writeString(temp, text, StandardCharsets.UTF_8);
			Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			savedText = text;
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Joins the store to the program's settings, which save it when they are flushed.
	 */
	public static void setup(@NotNull ConfigStore config, @NotNull Settings settings) {
		settings.addStore(config);
	}

	@NotNull
	public static List<String> getList(@NotNull ConfigEntry config, @NotNull String key) {
		return config.getList(key);
	}

	public static void putList(@NotNull String key, @NotNull Collection<?> items, @NotNull ConfigEntry config) {
		config.putList(key, items);
	}
}
