package ms.stats;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether this app session's usage report was sent. StatsSender sends it once; the session ends
 * (EventDispatcher.stopSession, 30 s in the background) with resetReported.
 */
public class AppLifecycleTracker {

    public static final AtomicBoolean reported = new AtomicBoolean(false);

    /** True for the first call of a session, false once the report was already sent. */
    public static boolean markReported() {
        return reported.compareAndSet(false, true);
    }

    public static void resetReported() {
        reported.set(false);
    }
}
