package ms.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import ms.storage.PrefsFactory;

/**
 * Reads and writes values in a named SharedPreferences file. Its set-up hook keeps nothing: the
 * SDK's own preferences are read through ms.app.AppContext's context (app.prefs.PrefsStore).
 */
public class PrefsUtil {

    public static void init(Context ctx) {
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return PrefsFactory.getPreferences(context, name).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return PrefsFactory.getPreferences(context, name).getLong(key, defaultValue);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return PrefsFactory.getPreferences(context, name).getString(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        PrefsFactory.getPreferences(context, name).edit().putInt(key, value).apply();
    }

    /** Writes every String, int and long value of the bundle in one edit. */
    public static void putAll(Context context, String name, Bundle bundle) {
        SharedPreferences.Editor editor = PrefsFactory.getPreferences(context, name).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        }
        editor.apply();
    }

    public static void clear(Context context, String name) {
        PrefsFactory.getPreferences(context, name).edit().clear().apply();
    }
}
