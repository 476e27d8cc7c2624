package ms.common;

import android.content.Context;
import android.content.SharedPreferences;

import ms.app.AppContext;

/** The referrer's saved values and counters, in the app's shared preferences. */
public class PrefStore {

    public static final String PREFS_NAME = "ms_common_prefs";

    private static final String KEY_REFERRER = "sp_key_referrer_api_rf";
    private static final String KEY_CLICK_TIME = "sp_key_referrer_api_ct";
    private static final String KEY_INSTALL_TIME = "sp_key_referrer_api_it";

    /** A referrer as it was first saved. */
    public static class CachedReferrer {
        public final String referrer;
        public final long clickTime;
        public final long installTime;

        public CachedReferrer(String referrer, long clickTime, long installTime) {
            this.referrer = referrer;
            this.clickTime = clickTime;
            this.installTime = installTime;
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasCachedReferrer() {
        return prefs().contains(KEY_REFERRER);
    }

    public static void saveReferrer(String referrer, long clickTime, long installTime) {
        prefs().edit()
            .putString(KEY_REFERRER, referrer)
            .putLong(KEY_CLICK_TIME, clickTime)
            .putLong(KEY_INSTALL_TIME, installTime)
            .apply();
    }

    public static CachedReferrer getCachedReferrer() {
        SharedPreferences prefs = prefs();
        return new CachedReferrer(prefs.getString(KEY_REFERRER, ""),
            prefs.getLong(KEY_CLICK_TIME, 0L), prefs.getLong(KEY_INSTALL_TIME, 0L));
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
