package app.download2;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameResolver {

    public static final Pattern DISPOSITION_FILENAME =
            Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * The file name for a download: the Content-Disposition filename, else the last segment of the
     * URL's path, else "downloadfile"; a name without an extension gets the MIME type's (or "bin").
     */
    public static String resolve(String url, String contentDisposition, String mimeType) {
        String name = null;
        if (contentDisposition != null) {
            Matcher matcher = DISPOSITION_FILENAME.matcher(contentDisposition);
            if (matcher.find()) {
                name = matcher.group(1).trim();
            }
        }
        if (TextUtils.isEmpty(name) && url != null) {
            name = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "downloadfile";
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[\\\\:*?\"<>|]", "_");
        if (name.indexOf('.') < 0) {
            String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            name = name + "." + (TextUtils.isEmpty(extension) ? "bin" : extension);
        }
        return name;
    }
}
