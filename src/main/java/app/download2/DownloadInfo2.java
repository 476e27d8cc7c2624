package app.download2;

import java.io.Serializable;

/**
 * What a download's broadcasts ("extra_download_task_wrapper") and listeners see of it; hint is
 * the path of the file.
 */
public class DownloadInfo2 implements Serializable {

    public int status;
    public long totalBytes;
    public long currentBytes;
    public String hint;
    public int responseCode;
    public String errorMessage;

    public DownloadInfo2(DownloadInfo info) {
        readInfo(info);
    }

    public void readInfo(DownloadInfo info) {
        status = info.status;
        totalBytes = info.totalBytes;
        currentBytes = info.currentBytes;
        hint = info.filePath;
    }
}
