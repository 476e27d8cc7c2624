package app.daemon;

import android.content.Context;
import android.content.Intent;

import com.lachesis.common.AppConfig;

/** Sends the daemon's broadcasts; a failed send is logged as a start failure of the sending component. */
public class ServiceLauncher {

    public static final int LOG_TYPE_START_FAIL_EX = 67255413;

    public static void sendBroadcastSafely(Context context, Intent intent, String component) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppConfig.Analytics.log(LOG_TYPE_START_FAIL_EX,
                AppConfig.Analytics.createStartFailBundle(component, "sendBroadcast: " + e.getMessage()));
        }
    }
}
