package app.network;

import android.content.Context;

/**
 * A sampled check, the same as ms.tools.NetworkChecker.check: passes when a network is available
 * and a draw from 100 falls within percent.
 */
public class NetworkChecker {

    public static boolean isAllowed(Context context, int percent) {
        return ms.tools.NetworkChecker.check(context, percent);
    }
}
