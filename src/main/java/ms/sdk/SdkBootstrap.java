package ms.sdk;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.EventTracker;
import app.config2.AppConfig2;
import ms.build.BuildInfo;

/**
 * Second step of the SDK start: makes the given AppConfig2 class the current config and starts
 * the event pipeline with the reporting config (ms.stats.ConfigWrapper's JSON) built from it and
 * from the settings shipped with the app.
 */
public class SdkBootstrap {

    public static void start(Application application, Class<? extends AppConfig2> configClass) {
        AppConfig2 config;
        try {
            config = configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + configClass.getName(), e);
        }
        ConfigManager.setCurrent(new ConfigManager(config));
        EventTracker.getInstance().startTracking(buildConfigJson(config));
    }

    public static String buildConfigJson(AppConfig2 config) {
        try {
            JSONObject json = new JSONObject();
            json.put("version_code", config.getVersionCode());
            json.put("version_name", config.getVersionName());
            json.put("channel", config.getChannel());
            json.put("server_url", BuildInfo.setting("server_url", ""));
            json.put("ad_server_url", BuildInfo.setting("ad_server_url", ""));
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
