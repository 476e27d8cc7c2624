package ms.stats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs each HttpTask response (its URL, tracker stats and step timeline) to the device log. */
public class NetworkStatsLogger {

    public static void log(Context context, String url, Bundle stats, String timeline) {
        Log.d("NetworkStats", url + " " + stats + " " + timeline);
    }
}
