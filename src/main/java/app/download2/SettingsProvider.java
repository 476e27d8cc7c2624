package app.download2;

import android.content.Context;

/**
 * Holds the settings that the host gives the download manager. Both are null until set, and
 * DownloadConfig and DownloadNotifier then use their defaults.
 */
public class SettingsProvider {

    public static SettingsProvider instance;

    public DownloadSettings settings;
    public TaskProgress taskProgress;

    public static synchronized SettingsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    public DownloadSettings getSettings() {
        return settings;
    }

    /**
     * The host's own progress screen: when set with a url and a known size, DownloadNotifier keeps
     * the service out of the foreground; type 2 or a target sends notification clicks to the list.
     */
    public static class TaskProgress {
        public int type;
        public String target;
        public long totalSize = -1;
        public String url;
    }
}
