/*
 * Groups static type predicates for loose values, a bundle copier and a recorder of upload
 * outcomes in shared preferences. The predicates are independent of each other. copyBundle hands
 * each source entry to EventDispatcher.put. recordResult writes two keys per server URL.
 */
package app.prefs;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ms.app.AppContext;
import ms.events.EventDispatcher;

/**
 * 解析bundle
 */
public class BundleUtils {

    public static boolean isString(Object object) {
        return object instanceof String;

    }

    public static boolean isBoolean(Object object) {
        return object instanceof Boolean;

    }

    /**
     * Accepts Long as well as Integer, so a whole number boxed in either width passes; Short and
     * Byte values return false.
     */
    public static boolean isInteger(Object object) {
        return object instanceof Integer || object instanceof Long;
    }

    public static boolean isFloatingPoint(Object object) {
        return object instanceof Double || object instanceof Float;

    }

    public static boolean isArrayList(Object object) {
        return object instanceof ArrayList;

    }

    /**
     * Walks the source keys in its key-set order. dest is reached only through
     * EventDispatcher.put, which also receives the source bundle.
     */
    public static void copyBundle(Bundle dest, Bundle source) {
        for (String key : source.keySet()) {
            Object value = source.get(key);
            EventDispatcher.put(key, value, dest, source);
        }
    }

    // does nothing
    public static void log(int level, String message) {
    }

    /**
     * Keeps the last upload result code (0 = accepted) and its time for the server URL, in the
     * prefs file "upload_results".
     */
    public static void recordResult(int code, String serverUrl) {
        // Keys are built from the URL, e.g. "srv" gives "srv|code" and "srv|time", so a later call
        // for the same URL overwrites both. apply updates the in-memory preferences at once and
        // writes to disk in the background.
        AppContext.getContext().getSharedPreferences("upload_results", Context.MODE_PRIVATE).edit()
                .putInt(serverUrl + "|code", code)
                .putLong(serverUrl + "|time", System.currentTimeMillis())
                .apply();
    }
}
