package ms.sdk;

import android.os.Bundle;
import android.util.Log;

import app.config.SdkEntry;

/**
 * Reports the collector tasks' timings, errors and gate traces into the event pipeline.
 */
public class Reporter {

    public static final String MODULE = "Collector";
    // this logger's own event ids
    public static final int EVENT_TIMING = 9311;
    public static final int EVENT_ERROR = 9312;
    public static final int EVENT_TRACE = 9313;

    /** The manager is the one the task ran under; the pipeline reads its own config. */
    public static void recordTiming(ConfigManager manager, String name, long millis) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putLong("time_l", millis);
        SdkEntry.getNamedManager(MODULE).log(EVENT_TIMING, bundle);
    }

    public static void recordError(Throwable error) {
        Bundle bundle = new Bundle();
        bundle.putString("error_s", Log.getStackTraceString(error));
        SdkEntry.getNamedManager(MODULE).log(EVENT_ERROR, bundle);
    }

    public static void recordTrace(ConfigManager manager, String trace) {
        Bundle bundle = new Bundle();
        bundle.putString("trace_s", trace);
        SdkEntry.getNamedManager(MODULE).log(EVENT_TRACE, bundle);
    }
}
