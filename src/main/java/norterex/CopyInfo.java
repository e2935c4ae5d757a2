package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The origin of a copied or renamed file.
 */
record CopyInfo(@NotNull String sourcePath, boolean copy) {
	boolean isCopy() {
		return copy;
	}
}
