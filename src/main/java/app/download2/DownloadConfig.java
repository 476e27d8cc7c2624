/*
 * Supplies download tuning values and broadcast action names. Each getter reads the settings from
 * SettingsProvider on every call and falls back to a fixed default when none are available. The
 * action strings are fixed once, when the class loads, from FlavorConfig.flavor.
 */
package app.download2;

import android.content.Context;

public class DownloadConfig {

    /**
     * Broadcast action strings for the notification intents; the static block below assigns all
     * four, choosing the set by FlavorConfig.flavor.
     */
    public static String actionWakeup;
    public static String actionOpen;
    public static String actionList;
    public static final String actionHide;

    static {
        // With flavor 0, as FlavorConfig holds it, neither numbered branch matches and the final
        // else set is used.
        if(FlavorConfig.flavor==1){
            actionWakeup = "com.agxzgl.downloadlibrary.DOWNLOAD_WAKEUP";
            actionOpen = "com.agxzgl.downloadlibrary.DOWNLOAD_OPEN";
            actionList="com.agxzgl.downloadlibrary.DOWNLOAD_LIST";
            actionHide="com.agxzgl.downloadlibrary.DOWNLOAD_HIDE";
        }else if(FlavorConfig.flavor==2){
            actionWakeup = "com.agxznb.downloadlibrary.DOWNLOAD_WAKEUP";
            actionOpen = "com.agxznb.downloadlibrary.DOWNLOAD_OPEN";
            actionList="com.agxznb.downloadlibrary.DOWNLOAD_LIST";
            actionHide="com.agxznb.downloadlibrary.DOWNLOAD_HIDE";
        }else{
            actionWakeup = "com.apollo.downloadlibrary.DOWNLOAD_WAKEUP";
            actionOpen = "com.apollo.downloadlibrary.DOWNLOAD_OPEN";
            actionList="com.apollo.downloadlibrary.DOWNLOAD_LIST";
            actionHide="com.apollo.downloadlibrary.DOWNLOAD_HIDE";
        }
    }

    /**
     * Fallback thread count, used by getThreadCount when settings are missing or out of range.
     */
    public static int defaultThreadCount = 3;
    public static int defaultInterval = 30;


    public static int getInterval() {
        return defaultInterval;
    }

    public static  int getMaxTasks(Context context) {
        int maxTasks = 1;
        DownloadSettings settings = SettingsProvider.getInstance(context).getSettings();
        // Any stored value up to 3 replaces the default of 1; without settings the result stays 1.
        if (settings != null && settings.maxTasks <= 3) {
            maxTasks = settings.maxTasks;
        }
        return maxTasks;
    }

    public static  int getThreadCount(Context context) {
        int threadCount = defaultThreadCount;
        DownloadSettings settings = SettingsProvider.getInstance(context).getSettings();
        // Only a count from 1 to 20 is taken, so a stored 0 or 25 keeps the default of 3.
        if (settings != null && settings.threadCount <= 20 && settings.threadCount > 0) {
            threadCount = settings.threadCount;
        }
        return threadCount;
    }

    public static  int getReadTimeout(Context context) {
        int readTimeout = 60000;
        DownloadSettings settings = SettingsProvider.getInstance(context).getSettings();
        if (settings != null) {
            // Settings hold seconds and the connection needs milliseconds, so 30 becomes 30000;
            // the 60000 default applies only when settings are null.
            readTimeout = settings.readTimeoutSeconds*1000;
        }
        return readTimeout;
    }

    public static  int getConnectTimeout(Context context) {
        int connectTimeout = 60000;
        DownloadSettings settings = SettingsProvider.getInstance(context).getSettings();
        if (settings != null) {
            connectTimeout = settings.connectTimeoutSeconds*1000;
        }
        return connectTimeout;
    }

    public static  int getMaxRetries(Context context) {
        int maxRetries = 10;
        DownloadSettings settings = SettingsProvider.getInstance(context).getSettings();
        if (settings != null) {
            // The stored count is used as is; 10 applies only when settings are null.
            maxRetries = settings.maxRetries;
        }
        return maxRetries;
    }
}
