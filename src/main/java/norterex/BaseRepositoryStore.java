package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Loads a store's YAML file into a locked configuration. Entries of the older flat layout refer to
 * one another by their "id" value; getReference resolves such a reference.
 */
public abstract class BaseRepositoryStore {
	@NotNull
	protected final ConfigStore config;

	protected BaseRepositoryStore(@NotNull Path file, @NotNull StoreLocation location, @NotNull String legacyFileName, @NotNull Set<String> ignoredUsedRepositoryIds) {
		this.config = new LockedConfig(file);
		final Path legacyFile = file.resolveSibling(legacyFileName);
		if (!Files.exists(file) && Files.exists(legacyFile)) {
			LoggerFactory.getLogger("norterex.repositories").warn("'{}' is of an older format and is not read", legacyFile);
		}
		// Ignored ids given by the caller join the stored ones.
		final Set<String> ignored = new LinkedHashSet<>(ConfigStore.getList(config, "ignored"));
		if (ignored.addAll(ignoredUsedRepositoryIds)) {
			ConfigStore.putList("ignored", ignored, config);
		}
	}

	/**
	 * The entry of the flat sections whose "id" is the value under key, or null.
	 */
	@Nullable
	protected ConfigEntry getReference(@NotNull ConfigEntry entry, @NotNull String key) {
		final String id = entry.getString(key, null);
		if (id == null) {
			return null;
		}
		for (String sectionName : List.of("repositories", "groups")) {
			final ConfigSection section = config.findSection(sectionName);
			if (section == null) {
				continue;
			}
			for (ConfigEntry candidate : section.getEntries()) {
				if (id.equals(candidate.getString("id", null))) {
					return candidate;
				}
			}
		}
		return null;
	}

	/**
	 * The entries that the section's entries refer to by their "ref" value, in order.
	 */
	@NotNull
	protected List<ConfigEntry> getReferences(@NotNull ConfigSection section) {
		final List<ConfigEntry> result = new ArrayList<>();
		for (ConfigEntry entry : section.getEntries()) {
			final ConfigEntry target = getReference(entry, "ref");
			if (target != null) {
				result.add(target);
			}
		}
		return result;
	}
}
