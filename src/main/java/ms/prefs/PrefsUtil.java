package ms.prefs;

import android.content.Context;

/**
 * Set-up hook of the SDK's preferences. Nothing needs keeping: the preferences are read through
 * ms.app.AppContext's context (app.prefs.PrefsStore).
 */
public class PrefsUtil {

    public static void init(Context ctx) {
    }
}
