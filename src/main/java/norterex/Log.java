package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of the AI setup and connections.
 */
final class Log {
    static final Logger logger = LoggerFactory.getLogger("norterex.ai");

    private Log() {
    }
}
