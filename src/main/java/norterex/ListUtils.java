package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

final class ListUtils {
	private ListUtils() {
	}

	/**
	 * A sorted copy of the collection.
	 */
	static <T> List<T> sorted(Collection<T> values, Comparator<? super T> comparator) {
		List<T> list = new ArrayList<>(values);
		list.sort(comparator);
		return list;
	}
}
