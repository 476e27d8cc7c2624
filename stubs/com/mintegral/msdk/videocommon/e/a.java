package com.mintegral.msdk.videocommon.e;

/**
 * Stand-in for the ad SDK's video settings (com.mintegral.msdk.videocommon.e.a), which no
 * registry serves: e() is the unit id the settings belong to, and the stand-in has none (0).
 */
public final class a {

    public final long e() {
        return 0;
    }
}
