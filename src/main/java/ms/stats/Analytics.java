package ms.stats;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

import app.config.SdkEntry;

/**
 * Reports the config sync's steps, the keywords it received and the config it applied into the
 * event pipeline.
 */
public class Analytics {

    public static final String MODULE = "ConfigSync";
    // this logger's own event ids
    public static final int EVENT_TRACK = 9301;
    public static final int EVENT_KEYWORDS = 9302;
    public static final int EVENT_CONFIG = 9303;

    public static final Tracker tracker = new Tracker();

    /** Logs one sync step; the bundle's "name_s" names the step. */
    public static class Tracker {
        public void track(Bundle bundle) {
            SdkEntry.getNamedManager(MODULE).log(EVENT_TRACK, bundle);
        }
    }

    public static void reportKeywords(Map<String, String> keywords) {
        Bundle bundle = new Bundle();
        bundle.putInt("count_i", keywords.size());
        bundle.putString("keywords_s", new JSONObject(keywords).toString());
        SdkEntry.getNamedManager(MODULE).log(EVENT_KEYWORDS, bundle);
    }

    /** Reports the names of all the keywords, joined by ",", and the interval sequence in force. */
    public static void reportConfig(Bundle config, String intervals) {
        Bundle bundle = new Bundle();
        bundle.putString("keys_s", TextUtils.join(",", config.keySet()));
        bundle.putString("intervals_s", intervals);
        SdkEntry.getNamedManager(MODULE).log(EVENT_CONFIG, bundle);
    }
}
