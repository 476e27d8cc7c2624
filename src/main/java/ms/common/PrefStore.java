/*
 * Saves the install referrer with its click and install times as one preferences edit, tells
 * whether one was saved and reads it back; it also passes plain long reads and writes through to
 * the same store.
 */
package ms.common;

import app.prefs.PrefsStore;

/** The referrer's saved values and counters, in the app's main preferences (app.prefs.PrefsStore). */
public class PrefStore {

    private static final String KEY_REFERRER = "sp_key_referrer_api_rf";
    private static final String KEY_CLICK_TIME = "sp_key_referrer_api_ct";
    private static final String KEY_INSTALL_TIME = "sp_key_referrer_api_it";

    /** A referrer as it was first saved. */
    public static class CachedReferrer {
        public final String referrer;

        public CachedReferrer(String referrer) {
            this.referrer = referrer;
        }
    }

    public static boolean hasCachedReferrer() {
        // Tests whether the key is present rather than its value, so a referrer saved as an empty
        // string still counts as cached.
        return PrefsStore.getPrefs().contains(KEY_REFERRER);
    }

    public static void saveReferrer(String referrer, long clickTime, long installTime) {
        PrefsStore.getEditor()
            .putString(KEY_REFERRER, referrer)
            .putLong(KEY_CLICK_TIME, clickTime)
            .putLong(KEY_INSTALL_TIME, installTime)
            .apply();
    }

    public static CachedReferrer getCachedReferrer() {
        // Gives an empty referrer when none was saved, so only hasCachedReferrer tells absence
        // apart from an empty save.
        return new CachedReferrer(PrefsStore.getPrefs().getString(KEY_REFERRER, ""));
    }

    public static long getLong(String key, long defaultValue) {
        return PrefsStore.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        PrefsStore.putLong(key, value);
    }
}
