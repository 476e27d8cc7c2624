/*
 * Thin wrappers over platform calls for reading response metadata.
 */
package app.download2;

import android.content.Intent;

import java.net.HttpURLConnection;

public class HttpUtils {

    /** "Text/HTML; charset=utf-8" gives "text/html"; null stays null. */
    public static String parseMimeType(String contentType) {
        return Intent.normalizeMimeType(contentType);
    }

    public static long getLongHeader(HttpURLConnection conn, String name, long defaultValue) {
        // Gives defaultValue when the header is absent or does not parse as a number.
        return conn.getHeaderFieldLong(name, defaultValue);
    }
}
