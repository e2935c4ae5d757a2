package norterex;

import java.util.function.Supplier;

final class ElapsedTimer {
	private final long start = System.nanoTime();

	long elapsedMillis() {
		return (System.nanoTime() - start) / 1_000_000L;
	}

	static void logTiming(long millis, Supplier<String> what, AppLogger log) {
		log.debug(millis + " ms: " + what.get());
	}
}
