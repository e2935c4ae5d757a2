package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref label shown on a log row; a symbolic ref names the ref it points to as its target.
 */
final class RefEntry {
	private final Ref ref;
	private final @Nullable Ref target;

	RefEntry(@NotNull Ref ref, @Nullable Ref target) {
		this.ref = ref;
		this.target = target;
	}

	@NotNull Ref getRef() {
		return ref;
	}

	@Nullable Ref getTarget() {
		return target;
	}

	@Override
	public String toString() {
		return String.valueOf(ref);
	}
}
