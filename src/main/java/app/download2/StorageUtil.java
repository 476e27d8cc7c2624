package app.download2;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /** True when the download folder exists (or can be made) and has free space. */
    public static boolean isStorageAvailable(Context context) {
        File dir = new File(DownloadDirectory.getPath(context));
        return (dir.isDirectory() || dir.mkdirs()) && dir.getUsableSpace() > 0;
    }
}
