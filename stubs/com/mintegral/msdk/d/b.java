// Stand-in for the ad SDK's own code that starts its preload loop (com.mintegral.msdk.d.a) and
// hands it placement ids, which no registry serves.
package com.mintegral.msdk.d;

public final class b {

    /** The loop loads the stored placement ids once a minute. */
    private static final long INTERVAL_MS = 60 * 1000L;

    public static void a() {
        a.a_2.a.a(INTERVAL_MS);
    }

    /** Stores a reward-video ad's placement id under its type (94) for the loop. */
    public static void a(String plid) {
        a.a_2.a.a(plid);
    }
}
