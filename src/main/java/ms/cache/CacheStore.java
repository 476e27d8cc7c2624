package ms.cache;

import android.content.Context;
import android.content.SharedPreferences;

import ms.storage.PrefsFactory;

/**
 * The collector tasks' last-run times (wall-clock ms) by cache key, kept in SharedPreferences.
 */
public class CacheStore {

    public static final String PREFS_NAME = "ms_cache_store";

    /** The stored time, or 0 when the key has none. */
    public static long get(Context context, String key) {
        return PrefsFactory.getPreferences(context, PREFS_NAME).getLong(key, 0L);
    }

    public static void put(Context context, String key, long time) {
        PrefsFactory.getPreferences(context, PREFS_NAME).edit().putLong(key, time).apply();
    }

    public static void remove(Context context, String[] keys) {
        SharedPreferences.Editor editor = PrefsFactory.getPreferences(context, PREFS_NAME).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
