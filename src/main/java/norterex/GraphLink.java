package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file a commit changes, with the file it was copied or renamed from (null if neither).
 */
record GraphLink(@NotNull String path, @Nullable CopyInfo source, boolean selected) {
	@Nullable CopyInfo getSource() {
		return source;
	}

	boolean isSelected() {
		return selected;
	}

	static @NotNull List copyOf(@NotNull List links) {
		return List.copyOf(links);
	}
}
