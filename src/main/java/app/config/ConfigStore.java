package app.config;

import android.os.Bundle;

/**
 * Logs an event for a named module through the event pipeline (SdkEntry).
 */
public class ConfigStore {

    public static void put(String name, int eventId, Bundle bundle) {
        SdkEntry.getNamedManager(name).log(eventId, bundle);
    }
}
