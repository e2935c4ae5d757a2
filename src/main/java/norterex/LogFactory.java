package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loggers of the log view, named by area.
 */
public final class LogFactory {
	private LogFactory() {
	}

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
}
