package app.download2;

/**
 * Told about a download that is ready to run (DownloadInfo.runIfReady).
 */
public interface CompletionListener {

    void onComplete(DownloadInfo info);
}
