package app.download2;

import android.content.Context;
import android.net.Uri;

public class DownloadUtils {

    /** The downloads table of DownloadProvider; its authority is the package name + ".downloads". */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".downloads/downloads");
    }

    /** 4xx and 5xx statuses are failures. */
    public static boolean isFailedStatus(int status) {
        return status >= 400 && status < 600;
    }
}
