package ms.sdk;

import app.config2.AppConfig2;

/**
 * Holds the AppConfig2 that the SDK was started with (SdkBootstrap.start). The config value
 * classes and the collector tasks read it through current().
 */
public class ConfigManager {

    private static volatile ConfigManager current;

    private final AppConfig2 config;

    public ConfigManager(AppConfig2 config) {
        this.config = config;
    }

    /** Null until the SDK has started. */
    public static ConfigManager current() {
        return current;
    }

    public static void setCurrent(ConfigManager manager) {
        current = manager;
    }

    public AppConfig2 getConfig() {
        return config;
    }

    /** Whether a task of the given positive priority may run: the task's own allowance decides. */
    public boolean allowPriority(int priority, boolean allowed) {
        return allowed;
    }
}
