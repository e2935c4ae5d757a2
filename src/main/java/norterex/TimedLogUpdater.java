/*
 * Loads the log once and returns the same cached ActionResult on every later call. In the forward
 * direction with a prepender present, it updates the log range and wraps the update's details in a
 * filter function that prepends the working tree to the current log. It also stores the elapsed
 * time in the first slot of the caller's array. Otherwise it caches the default filter and range.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TimedLogUpdater {
    private final WorkingTreePrepender lazyLog;
    @NotNull
    private final LogRange logRange;
    private final LogOptions logFilter;
    private final boolean reverse;
    /**
     * Caller-owned array; only index 0 is written, so it needs at least one slot whenever timing
     * runs.
     */
    private final long[] timingSlot;
    private ActionResult cachedResult;

    public TimedLogUpdater(@Nullable WorkingTreePrepender lazyLog, @NotNull LogRange logRange, @Nullable LogOptions logFilter, boolean reverse, long[] timingSlot) {
        if (logRange == null) {
            reportNull(0);
        }

        this.lazyLog = lazyLog;
        this.logRange = logRange;
        this.logFilter = logFilter;
        this.reverse = reverse;
        this.timingSlot = timingSlot;
    }

    public ActionResult loadLog(ProgressMonitor monitor) throws LogException {
        if (this.cachedResult != null) {
            return this.cachedResult;
        } else {
            if (!this.reverse && this.lazyLog != null) {
                long tStart = Clock.now();

                LogUpdateResult result;
                try {
                    // A load failure is rethrown as LogException and nothing is cached, so a later
                    // call tries again.
                    result = this.logRange.updateForNewLog(this.logFilter, monitor);
                } catch (LogLoadException e) {
                    throw new LogException(e);
                }

                // The lambda captures the update result and fetches its details each time the
                // filter runs; the loaded log argument is not used.
                LogFilterFunction logUpdater = (currentLog, loadedLog) -> {
                    LogDetails details = result.getDetails();
                    return this.lazyLog.prependWorkingTree(currentLog, details);
                };
                long tEnd = Clock.now();
                // Records the time spent updating the log
                this.timingSlot[0] = tEnd - tStart;
                this.cachedResult = new ActionResult(logUpdater, this.logRange);
            } else {
                this.cachedResult = new ActionResult(LogFilterFunction.DEFAULT, LogRange.DEFAULT);
            }

            return this.cachedResult;
        }
    }

    private static void reportNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
}
