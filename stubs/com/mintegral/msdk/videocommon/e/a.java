// Stand-in for the ad SDK's video settings (com.mintegral.msdk.videocommon.e.a), which no registry serves.
package com.mintegral.msdk.videocommon.e;

/**
 * e() is the unit id the settings belong to, and the stand-in has none (0).
 */
public final class a {

    public final long e() {
        return 0;
    }
}
