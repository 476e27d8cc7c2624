/*
 * Packs one install-referrer result into a Bundle and logs it as event 9170 through the named
 * manager of the "Referrer" module.
 */
package ms.analytics;

import android.os.Bundle;

import app.config.SdkEntry;

/** Reports the install referrer's result into the event pipeline. */
public class AnalyticsEvents {

    public static final String MODULE = "Referrer";
    // this logger's own event id
    public static final int EVENT_INSTALL_REFERRER = 9170;

    public static void logInstallResult(int responseCode, String referrer, String diff, long clickTime,
            long installTime) {
        // Each key ends in a letter for its type that matches its put call: _i for int, _s for
        // string, _l for long.
        Bundle bundle = new Bundle();
        bundle.putInt("response_code_i", responseCode);
        bundle.putString("referrer_s", referrer);
        bundle.putString("diff_s", diff);
        bundle.putLong("click_time_l", clickTime);
        bundle.putLong("install_time_l", installTime);
        SdkEntry.getNamedManager(MODULE).log(EVENT_INSTALL_REFERRER, bundle);
    }
}
