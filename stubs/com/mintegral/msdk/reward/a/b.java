// Stand-in for the ad SDK's reward-video load listener (com.mintegral.msdk.reward.a.b), which no
// registry serves.
package com.mintegral.msdk.reward.a;

public interface b {

    /** The load has begun. */
    void a();

    /** The ad is loaded and ready to show. */
    void b();

    /** The load failed, with the reason. */
    void a(String message);
}
