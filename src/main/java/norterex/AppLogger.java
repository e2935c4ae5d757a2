/*
 * Wraps an SLF4J Logger and passes debug, info and error messages to it unchanged; isDebugEnabled
 * reports whether debug output is on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * A logger of the log graph.
 */
public final class AppLogger {
	private final @NotNull Logger logger;

	AppLogger(@NotNull Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.error(message);
	}
}
