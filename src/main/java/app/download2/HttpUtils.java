package app.download2;

import java.net.HttpURLConnection;
import java.util.Locale;

public class HttpUtils {

    /** "Text/HTML; charset=utf-8" gives "text/html"; null stays null. */
    public static String parseMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon != -1) {
            contentType = contentType.substring(0, semicolon);
        }
        return contentType.trim().toLowerCase(Locale.ROOT);
    }

    public static long getLongHeader(HttpURLConnection conn, String name, long defaultValue) {
        String value = conn.getHeaderField(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
