package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the rows of a lane layout to "<prefix><name>.txt" in the debug directory: the root info,
 * then each row with at least minActive lines at its node and minInactive lines passing by, at
 * most limit rows.
 */
final class LayoutDebugWriter {
	private static final AppLogger log = AppLoggers.get("norterex.log.graph");

	private final Path file;
	private final Supplier<List<String>> rootInfo;
	private final int minActive;
	private final int minInactive;
	private final int limit;
	private final List<String> rows = new ArrayList<>();

	LayoutDebugWriter(@NotNull Path dir, @NotNull String prefix, @NotNull String name, @NotNull Supplier<List<String>> rootInfo, int minActive, int minInactive, int limit) {
		this.file = dir.resolve(prefix + name + ".txt");
		this.rootInfo = rootInfo;
		this.minActive = minActive;
		this.minInactive = minInactive;
		this.limit = limit;
	}

	void row(int row, @NotNull GraphNode node, @NotNull List<LaneLayouter.Line> lines) {
		int active = 0;
		for (LaneLayouter.Line line : lines) {
			if (line.y1() == 1 || line.y2() == 1) {
				active++;
			}
		}
		int inactive = lines.size() - active;
		if (rows.size() < limit && active >= minActive && inactive >= minInactive) {
			rows.add(row + "\tlane " + node.getLane() + "\t" + node + "\t" + lines);
		}
	}

	void finish() {
		List<String> text = new ArrayList<>(rootInfo.get());
		text.addAll(rows);
		try {
			Files.write(file, text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.error("Writing " + file + " failed: " + e);
		}
	}
}
