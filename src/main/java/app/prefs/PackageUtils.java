/*
 * Reads this app's own package record from PackageManager: the first-install time, and a 16-byte
 * prefix of the first signing certificate. A lookup failure gives 0 or null.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.Nullable;

public class PackageUtils {

    public static long getFirstInstallTime(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // Returns 0 when the lookup fails. TimeWindows.isJustInstalled then measures from the
        // epoch, so the app counts as just installed only if the configured interval is longer
        // than the current epoch time.
        return packageInfo == null ? 0 : packageInfo.firstInstallTime;
    }

    public static byte[] getSignature(Context context) {
        String packageName = context.getPackageName();
        try {
            byte[] sign = new byte[16];
            int end = 16;
            PackageManager pm = context.getPackageManager();
            Signature[] signs = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (null != signs) {
                // Copies only the first signature and only its first 16 bytes into the returned
                // array.
                System.arraycopy(signs[0].toByteArray(), 0, sign, 0, end);
                return sign;
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
        }

        return pi;
    }
}
