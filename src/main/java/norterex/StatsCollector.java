package norterex;

/**
 * Receives statistics of slow operations and logs them.
 */
final class StatsCollector {
	private static final AppLogger log = AppLoggers.get("norterex.statistics");

	void logStat(String stat) {
		log.info(stat);
	}
}
