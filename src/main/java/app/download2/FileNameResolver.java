package app.download2;

import android.webkit.URLUtil;

public class FileNameResolver {

    /**
     * The file name for a download, as the platform guesses it from the URL, the Content-Disposition
     * header and the MIME type (a name it cannot type ends in ".bin").
     */
    public static String resolve(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
