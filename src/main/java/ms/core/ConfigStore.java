package ms.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.Map;

import ms.app.AppContext;
import ms.config.ConfigFacade;
import ms.remote.update.ConfigApplier;

/**
 * The remote config: the keywords that the config sync saved (prefs "loki_kws_pref"), read live.
 * When the sync saves a changed set it sends ConfigFacade.CLIENT_UUID; the applier set here is then
 * called with all keywords.
 */
public class ConfigStore {

    public static final String PREFS_NAME = "loki_kws_pref";

    private static volatile ConfigApplier applier;
    private static Context receiverContext;

    public static String get(String key, String defaultValue) {
        Context context = AppContext.get();
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    /** All keywords as text values. */
    private static Bundle getAll(Context context) {
        Bundle bundle = new Bundle();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public static synchronized void setConfigApplier(ConfigApplier configApplier) {
        applier = configApplier;
        Context context = AppContext.get();
        // Registered once per application context (a new one, as in a test, needs its own).
        if (context == null || context == receiverContext) {
            return;
        }
        receiverContext = context;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConfigApplier current = applier;
                if (current != null) {
                    current.apply(getAll(context), context);
                }
            }
        };
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ConfigFacade.CLIENT_UUID), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
