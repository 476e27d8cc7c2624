package ms.sdk;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.analytics.EventTracker;
import app.config2.AppConfig2;
import app.job.ScheduleManager;
import ms.build.BuildInfo;
import ms.config.UserTagConfig;
import ms.keepalive2.JobConfig;
import ms.keepalive2.KeepAliveManager;
import ms.referrer.InstallReferrerFetcher;
import ms.referrer.ReferrerReceiver;

/**
 * Second step of the SDK start: makes the given AppConfig2 class the current config and starts
 * the event pipeline with the reporting config (ms.stats.ConfigWrapper's JSON) built from it and
 * from the settings shipped with the app; then starts the config sync, the keep-alive job, the
 * install referrer fetch and the activation receiver.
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
        ScheduleManager.getInstance().start(new AppUserTags(config));
        KeepAliveManager.start(application, new JobConfig.ConfigBuilder());
        InstallReferrerFetcher.start(application);
        ReferrerReceiver.register(application);
    }

    /** The app's config sync settings: the config server from the settings, the app's ids as tags. */
    public static class AppUserTags implements UserTagConfig {

        private final AppConfig2 config;

        public AppUserTags(AppConfig2 config) {
            this.config = config;
        }

        @Override
        public String getServerUrl() {
            return BuildInfo.setting("config_server_url", "");
        }

        @Override
        public Map<String, String> getTags() {
            Map<String, String> tags = new HashMap<>();
            tags.put("cid", config.getClientID());
            tags.put("channel", config.getChannel());
            return tags;
        }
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
