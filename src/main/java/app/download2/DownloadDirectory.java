package app.download2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadDirectory {

    /** The app's external Downloads folder, or "download" under its files folder when there is none. */
    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        return dir.getAbsolutePath();
    }
}
