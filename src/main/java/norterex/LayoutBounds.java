package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Where a row's content starts and which entries (ref and HEAD labels) were painted at which x
 * ranges, so a mouse position can be mapped to an entry.
 */
public final class LayoutBounds {
	private final List<GraphEntry> entries = new ArrayList<>();
	private final List<int[]> ranges = new ArrayList<>();
	private int start;

	void clear() {
		entries.clear();
		ranges.clear();
	}

	int getStart() {
		return start;
	}

	void setStart(int start) {
		this.start = start;
	}

	void add(@NotNull GraphEntry entry, int x1, int x2) {
		entries.add(entry);
		ranges.add(new int[]{x1, x2});
	}

	/**
	 * The entries painted at x.
	 */
	public @NotNull List<GraphEntry> getEntries(int x) {
		List<GraphEntry> result = new ArrayList<>();
		for (int i = 0; i < entries.size(); i++) {
			if (x >= ranges.get(i)[0] && x < ranges.get(i)[1]) {
				result.add(entries.get(i));
			}
		}
		return result;
	}
}
