package app.download2;

import android.content.Context;
import android.net.Uri;

/**
 * Status classes: 1xx still to run or running, 2xx done, 4xx/5xx failed.
 */
public class StatusChecks {

    public static Uri getContentUri(Context context) {
        return DownloadUtils.getContentUri(context);
    }

    public static boolean isTerminal(int status) {
        return (status >= 200 && status < 300) || DownloadUtils.isFailedStatus(status);
    }

    public static boolean isRunnableStatus(int status) {
        return !isTerminal(status);
    }

    /** A failed download's partial file is removed, since a later start begins again from byte 0. */
    public static boolean isDeletable(int status) {
        return DownloadUtils.isFailedStatus(status);
    }
}
