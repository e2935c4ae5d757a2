package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group of the repository tree. Its entry holds its "name" and, in the section "children",
 * its subgroups and repositories.
 */
public final class RepositoryGroup implements GroupMember, RepositoryEntry {
	private final ConfigEntry entry;
	@Nullable
	private RepositoryGroup parent;

	public RepositoryGroup(@NotNull String name, @Nullable RepositoryGroup parent, @NotNull ConfigEntry entry) {
		this.entry = entry;
		this.parent = parent;
		entry.setString("name", name);
	}

	@NotNull
	public static RepositoryGroup create(@NotNull String name, @Nullable RepositoryGroup parent, @NotNull ConfigSection section) {
		final ConfigEntry entry = new ConfigEntry();
		final RepositoryGroup group = new RepositoryGroup(name, parent, entry);
		entry.getOrCreateSection("children");
		section.addEntry(entry);
		return group;
	}

	/**
	 * The group an entry stands for (an entry with a "children" section), or null.
	 */
	@Nullable
	public static RepositoryGroup fromEntry(@Nullable RepositoryGroup parent, @NotNull ConfigEntry entry) {
		if (entry.findSection("children") == null) {
			return null;
		}
		return new RepositoryGroup(entry.getString("name", ""), parent, entry);
	}

	@Override
	@NotNull
	public String getName() {
		return entry.getString("name", "");
	}

	@Override
	public void setName(@NotNull String name) {
		entry.setString("name", name);
	}

	@Nullable
	public RepositoryGroup getParent() {
		return parent;
	}

	public void setParent(@Nullable RepositoryGroup parent) {
		this.parent = parent;
	}

	@NotNull
	public ConfigEntry getEntry() {
		return entry;
	}

	@NotNull
	public ConfigSection getSection() {
		return entry.getOrCreateSection("children");
	}

	@Override
	public String toString() {
		return getName();
	}
}
