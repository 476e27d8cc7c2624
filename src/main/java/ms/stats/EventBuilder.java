package ms.stats;

import android.os.Bundle;

/** Builds the fields of an update notification event. */
public class EventBuilder {

    public static Bundle build(long time, String tag, String action) {
        Bundle bundle = new Bundle();
        bundle.putLong("time_l", time);
        bundle.putString("tag_s", tag);
        bundle.putString("action_s", action);
        return bundle;
    }
}
