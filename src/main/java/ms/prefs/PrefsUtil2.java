package ms.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class PrefsUtil2 {

    public static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return prefs(context, name).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    /** Writes every String, int, long and boolean value of the bundle in one edit. */
    public static void putAll(Context context, String name, Bundle bundle) {
        SharedPreferences.Editor editor = prefs(context, name).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.apply();
    }

    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().apply();
    }
}
