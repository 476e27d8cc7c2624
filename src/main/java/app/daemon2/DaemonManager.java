package app.daemon2;

import app.config.SdkEntry;
import ms.app.AppContext;
import ms.logging.Registry;

/** The daemon's link to the event pipeline: its analytics listener is the keep-alive module's logger. */
public class DaemonManager {

    public static final String MODULE = "KeepAlive";

    /** The logger that daemon failures go to, or null while reporting is off. */
    public static Registry getAnalyticsListener() {
        if (!AppContext.isReportEnabled()) {
            return null;
        }
        return SdkEntry.getNamedManager(MODULE);
    }
}
