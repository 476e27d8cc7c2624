package ms.build;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import ms.app.AppContext;

/**
 * The app's build settings: the client id and channel, and the SDK's server URLs, from the settings
 * shipped with the app (assets/sdk.properties). A Java system property "sdk.<key>" overrides a
 * setting, so a run can point e.g. sdk.server_url at this machine.
 */
public class BuildInfo {

    public static final String SETTINGS_FILE = "sdk.properties";

    private static Properties settings;

    public static String setting(String key, String defaultValue) {
        String value = System.getProperty("sdk." + key);
        if (value != null) {
            return value;
        }
        return settings().getProperty(key, defaultValue);
    }

    private static synchronized Properties settings() {
        if (settings == null) {
            Properties properties = new Properties();
            Context context = AppContext.getContext();
            if (context == null) {
                return properties;
            }
            try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
                properties.load(in);
            } catch (Exception e) {
                // no settings shipped: every setting has its default
            }
            settings = properties;
        }
        return settings;
    }

    public static String cid() {
        return getClientID();
    }

    public static String channelId() {
        return getChannel();
    }

    public static String getClientID() {
        return setting("cid", "");
    }

    public static String getOldClientID() {
        return setting("old_cid", "");
    }

    public static String getChannel() {
        return setting("channel", "");
    }
}
