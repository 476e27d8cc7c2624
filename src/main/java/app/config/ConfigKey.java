package app.config;

import android.content.Context;

import ms.app.AppContext;
import ms.storage.PrefsFactory;

/**
 * The event pipeline's switches and limits. Each key has a default; a value stored under the key's
 * name in the "ConfigKeys" preferences overrides it. isEnabled and getMillis read the values that
 * loadFromPrefs last loaded (the defaults before that); ConfigAccessor reads the stored value live.
 */
public enum ConfigKey {
    ENABLE_ALEX(1),
    ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS(1),
    ENABLE_UPLOAD_INNER_EVENT(0),
    ENABLE_SCREEN_ON_OR_OFF_INNER_DOT(0),
    ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT(0),
    ENABLE_TRACK_SCREEN_ON_DURATION(1),
    MAX_INTERVAL_MILLISECOND_FOR_JUST_INSTALL(24 * 3600 * 1000L);

    public static final String PREFS_NAME = "ConfigKeys";

    public final long defaultValue;
    public volatile long value;

    ConfigKey(long defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public boolean isEnabled() {
        return value != 0;
    }

    public long getMillis() {
        return value;
    }

    /** The stored value, or the default when none is stored or there is no context yet. */
    public long readStored() {
        Context context = AppContext.getContext();
        if (context == null) {
            return defaultValue;
        }
        return PrefsFactory.getPreferences(context, PREFS_NAME).getLong(name(), defaultValue);
    }

    public static void loadFromPrefs() {
        for (ConfigKey key : values()) {
            key.value = key.readStored();
        }
    }
}
