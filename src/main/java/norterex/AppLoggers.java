package norterex;

import org.jetbrains.annotations.NotNull;
import org.slf4j.LoggerFactory;

/**
 * The loggers of the log graph, named by area.
 */
public final class AppLoggers {
	private AppLoggers() {
	}

	public static @NotNull AppLogger get(@NotNull String name) {
		return new AppLogger(LoggerFactory.getLogger(name));
	}
}
