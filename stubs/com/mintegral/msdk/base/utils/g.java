// Stand-in for the ad SDK's log helper (com.mintegral.msdk.base.utils.g), which no registry serves.
package com.mintegral.msdk.base.utils;

import android.util.Log;

/**
 * c writes an error line to the Android log.
 */
public final class g {

    public static void c(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
