package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class Lists {
	private Lists() {
	}

	@NotNull
	public static <T> List<T> sorted(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
		final List<T> list = new ArrayList<>(items);
		list.sort(comparator);
		return list;
	}

	@NotNull
	public static <A, B, C extends Collection<B>> C mapInto(@NotNull Collection<A> items, @NotNull Function<? super A, ? extends B> mapper, @NotNull C target) {
		for (A item : items) {
			target.add(mapper.apply(item));
		}
		return target;
	}
}
