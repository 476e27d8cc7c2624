// Stand-in for the Adjust attribution SDK (not served by any registry): it keeps the events it is
// given, so a test can read them back; nothing is sent anywhere.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }
}
