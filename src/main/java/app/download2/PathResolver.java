package app.download2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class PathResolver {

    /**
     * The path of a download's file: the requested hint if there is one (a file URI or a path),
     * else the file URI chosen from the response (uriLocation). A chosen name that another file
     * already holds gets "-1", "-2"... before its extension; the folder is created.
     */
    public static String resolve(Context context, String url, String uriLocation, String contentDisposition,
                                 String contentLocation, String mimeType, String hint, long contentLength,
                                 DownloadListener listener) {
        String location = TextUtils.isEmpty(hint) ? uriLocation : hint;
        Uri uri = Uri.parse(location);
        File file = new File("file".equals(uri.getScheme()) ? uri.getPath() : location);
        if (TextUtils.isEmpty(hint)) {
            String path = file.getPath();
            int dot = path.lastIndexOf('.');
            if (dot <= path.lastIndexOf('/')) {
                dot = path.length();
            }
            for (int i = 1; file.exists(); i++) {
                file = new File(path.substring(0, dot) + "-" + i + path.substring(dot));
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
