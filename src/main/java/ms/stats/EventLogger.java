package ms.stats;

import android.os.Bundle;

import app.config.SdkEntry;
import ms.app.AppContext;

/** Logs the update notifications' events into the event pipeline. */
public class EventLogger {

    public static final String MODULE = "Nox";

    /** With onlyWhenReportEnabled, the event is dropped while reporting is off. */
    public static void log(int eventId, Bundle bundle, boolean onlyWhenReportEnabled) {
        if (onlyWhenReportEnabled && !AppContext.isReportEnabled()) {
            return;
        }
        SdkEntry.getNamedManager(MODULE).log(eventId, bundle);
    }
}
