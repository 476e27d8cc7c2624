/*
 * Remembers when each key was last recorded, in a static map, and reports elapsed time up to six
 * hours. Every method that touches the map is synchronized on the class. Cleanup is queued on
 * ThreadPools.executor at most once per two hours, and it takes the same class lock, so it cannot
 * interleave with reads or writes.
 */
package app.prefs;

import app.analytics.ThreadPools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ThrottleUtils {

    /**
     * Maps each key to the System.currentTimeMillis value at recording. Entries older than six
     * hours, or set in the future, are dropped lazily.
     */
    public static final HashMap<String, Long> timestamps = new HashMap<>(20);

    public static long lastCleanupTime = System.currentTimeMillis();

    /**
     * Returns the live map itself; the cleanup task reaches it through here while holding the
     * class lock.
     */
    public static HashMap getTimestamps() {
        return timestamps;
    }

    /**
     * Returns the elapsed milliseconds, or -1 when the key is unknown, lies in the future, or is
     * older than six hours (21,600,000 ms). E.g. recorded 3 h ago gives 10,800,000; recorded 7 h
     * ago removes the entry and gives -1.
     */
    public synchronized static long getElapsedSince(String key) {
        if (timestamps.containsKey(key)) {
            long originTime = timestamps.get(key);
            long currentTime = System.currentTimeMillis();
            // A future timestamp, as after the clock is set back, returns -1 but stays in the map
            // until a cleanup sweep removes it.
            if (currentTime >= originTime) {
                long timePass = currentTime - originTime;
                if (timePass <= 6 * 3600 * 1000L) {
                    return timePass;
                } else {
                    timestamps.remove(key);
                    cleanupExpired();
                    return -1;
                }
            }
        }

        cleanupExpired();
        return -1;
    }

    public synchronized static void recordTimestamp(String key) {
        long currentTime = System.currentTimeMillis();
        timestamps.put(key, currentTime);
        cleanupExpired();
    }

    public synchronized static void cleanupExpired() {
        long cleanupInterval = TimeUnit.HOURS.toMillis(2);
        // lastCleanupTime starts at class load, so the first sweep is queued only after more than
        // two hours (7,200,000 ms) have passed since then.
        if (System.currentTimeMillis() - lastCleanupTime > cleanupInterval) {
            ThreadPools.executor.execute(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    // The sweep runs on another thread, so it locks the same class monitor that
                    // the synchronized static methods use.
                    synchronized (ThrottleUtils.class) {
                        Iterator iterator = ThrottleUtils.getTimestamps().entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            long timestamp = (long) entry.getValue();
                            if (timestamp > currentTime) {
                                iterator.remove();
                                continue;
                            }

                            if (currentTime - timestamp > 6 * 3600 * 1000L) {
                                iterator.remove();
                            }
                        }
                    }
                }
            });
            // Updated when the sweep is queued rather than when it finishes, so calls made during
            // a sweep do not queue another one.
            lastCleanupTime = System.currentTimeMillis();
        }
    }
}
