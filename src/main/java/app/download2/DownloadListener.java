package app.download2;

/**
 * Told how a download ended: completed, stopped to wait (network, retry, space) or failed.
 */
public interface DownloadListener {

    void onComplete(DownloadInfo2 info);

    void onStop(DownloadInfo2 info);

    void onFail(String uri, DownloadInfo2 info);
}
