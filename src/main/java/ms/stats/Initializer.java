package ms.stats;

/**
 * Marks when the per-module reporters hand off: once ready, app.report.EventReporter reports
 * nothing. Nothing in the app sets ready, so reporting runs unless a caller sets it.
 */
public class Initializer {

    public static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }
}
