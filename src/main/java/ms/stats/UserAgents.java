package ms.stats;

import android.content.Context;
import android.os.Build;

import ms.app.AppContext;

/** The User-Agent the SDK's requests send: the app's package and version, the Android release and model. */
public class UserAgents {
    public static volatile String userAgent;

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            String versionName = AppContext.getVersionName();
            String version = (versionName == null ? "" : versionName + ".") + AppContext.getVersionCode();
            userAgent = toAscii(context.getPackageName() + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
        }
        return userAgent;
    }

    // okhttp refuses header values outside printable ASCII
    public static String toAscii(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c >= ' ' && c < 127 ? c : '_');
        }
        return builder.toString();
    }
}
