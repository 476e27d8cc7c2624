// Stand-in for the ad SDK's video settings holder (com.mintegral.msdk.videocommon.e.b), which no
// registry serves.
package com.mintegral.msdk.videocommon.e;

/**
 * a() makes the settings once, b() hands them out.
 */
public final class b {

    private static a settings;

    public static synchronized void a() {
        if (settings == null) {
            settings = new a();
        }
    }

    public static synchronized a b() {
        return settings;
    }
}
