package ms.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The process-wide application context, set once at SDK start (ms.sdk.Initializer.prepare), and
 * what the SDK reads of the app from it.
 */
public class AppContext {

    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Application getApplication() {
        return context instanceof Application ? (Application) context : null;
    }

    public static String getAppId() {
        return context == null ? null : context.getPackageName();
    }

    /** Nothing in the app sets a brand, so this is false. */
    public static boolean isABrand() {
        return false;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** Reporting runs once the SDK has a context to report from. */
    public static boolean isReportEnabled() {
        return context != null;
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
