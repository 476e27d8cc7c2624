/*
 * Supplies device-level values: the network type from NetworkUtil, a secure setting read through
 * the content resolver, and a token hashed by FileHash from a fixed prefix, that setting and the
 * current time.
 */
package app.prefs;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;

import ms.util.NetworkUtil;
import ms.tools.FileHash;

public class DeviceIds {

    public static int getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static String generateToken(Context context) {
        // The millisecond time is part of the hash input, so calls at different times give
        // different tokens; a null id is concatenated as the text "null".
        String deviceId = "nimbus" + getAndroidId(context) + System.currentTimeMillis();
        return FileHash.hash(deviceId);
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    new String(new byte[]{97, 110, 100, 114, 111, 105, 100, 95, 105, 100}, Charset.defaultCharset()));
        } catch (Exception exception) {
            return null;
        }
    }
}
