package ms.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The collector tasks' last-run times (wall-clock ms) by cache key, kept in SharedPreferences.
 */
public class CacheStore {

    public static final String PREFS_NAME = "ms_cache_store";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored time, or 0 when the key has none. */
    public static long get(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void put(Context context, String key, long time) {
        prefs(context).edit().putLong(key, time).apply();
    }

    public static void remove(Context context, String[] keys) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
