// Stand-in for the Flurry analytics SDK (not served by any registry): it keeps the events it is given
// (its init keeps nothing), so a test can read them back; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    /** Logged event names, in order, and their parameters (null when none were given). */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, String>> eventParams = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void init(Context appContext) {
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        events.add(eventName);
        eventParams.add(params);
    }
}
