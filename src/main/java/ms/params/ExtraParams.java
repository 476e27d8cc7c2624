/*
 * Builds a new map of the app's manifest meta-data on each call, keeping only String values;
 * values of other types, such as ints or booleans, are skipped.
 */
package ms.params;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import ms.app.AppContext;

/**
 * Extra parameters for the status report: the text values of the app's manifest meta-data.
 */
public class ExtraParams {

    public static Map<String, String> getAll() {
        Map<String, String> params = new HashMap<>();
        Context context = AppContext.getContext();
        try {
            // The GET_META_DATA flag is what fills info.metaData; without it the map would always
            // come back empty.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    Object value = metaData.get(key);
                    if (value instanceof String) {
                        params.put(key, (String) value);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
        // An app with no meta-data gets an empty map, never null.
        return params;
    }
}
