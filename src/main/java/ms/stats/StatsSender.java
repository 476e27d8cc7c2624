package ms.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import app.config.SdkEntry;
import app.prefs.UsageTracker;

/**
 * Sends the usage durations that UsageTracker keeps as one event of the event pipeline, once per
 * app session (AppLifecycleTracker), on the looper of the first dispatcher that inits it. The
 * event id is the one on which EventDispatcher.updateSystemFlags clears those durations once the
 * event is queued.
 */
public class StatsSender {

    public static final int EVENT_USAGE_DURATIONS = 67293045;

    public static Handler handler;

    public static synchronized void init(Context context, Looper looper) {
        if (handler == null) {
            handler = new Handler(looper);
        }
    }

    public static void flush() {
        flush(null);
    }

    /** userKey, when not null, goes into the event as "user_key". */
    public static void flush(final String userKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(userKey);
            }
        });
    }

    public static void send(String userKey) {
        if (!AppLifecycleTracker.markReported()) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Long> entry : UsageTracker.collectDurations().entrySet()) {
            bundle.putLong(entry.getKey(), entry.getValue());
        }
        if (userKey != null) {
            bundle.putString("user_key", userKey);
        }
        SdkEntry.getNamedManager("UsageStats").log(EVENT_USAGE_DURATIONS, bundle);
    }
}
