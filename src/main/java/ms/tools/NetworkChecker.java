package ms.tools;

import android.content.Context;

import java.util.Random;

import ms.util.NetworkUtil;

/**
 * A sampled check: passes when a network is available and a draw from 1..100 is within percent.
 */
public class NetworkChecker {

    public static final Random random = new Random();

    public static boolean check(Context context, int percent) {
        return NetworkUtil.isNetworkAvailable(context) && random.nextInt(100) < percent;
    }
}
