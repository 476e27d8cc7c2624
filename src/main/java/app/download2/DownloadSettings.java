package app.download2;

/**
 * Tuning values for the download manager; DownloadConfig checks them and falls back to defaults.
 */
public class DownloadSettings {

    /** Byte ranges (threads) per download over 5 MB. */
    public int maxTasks;
    /** Threads of the shared worker pool. */
    public int threadCount;
    public int readTimeoutSeconds;
    public int connectTimeoutSeconds;
    public int maxRetries;
}
