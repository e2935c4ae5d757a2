package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionUtil {
	private CollectionUtil() {
	}

	/**
	 * The only element, or null when there are none or several.
	 */
	@Nullable
	public static <T> T singleOrNull(@NotNull Iterable<T> items) {
		final Iterator<T> it = items.iterator();
		if (!it.hasNext()) {
			return null;
		}
		final T first = it.next();
		return it.hasNext() ? null : first;
	}

	/**
	 * A reversed copy; the given list is left as it is.
	 */
	@NotNull
	public static <T> List<T> reversed(@NotNull List<T> list) {
		final List<T> result = new ArrayList<>(list);
		Collections.reverse(result);
		return result;
	}
}
