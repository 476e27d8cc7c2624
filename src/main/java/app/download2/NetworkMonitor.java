package app.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device state that decides whether a download may run: network, roaming, mobile size limit
 * and the clock.
 */
public class NetworkMonitor {

    public Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    /** The active network; it is the same for every uid of this app. */
    public NetworkInfo getNetworkInfo(int uid) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isRoaming() {
        NetworkInfo info = getNetworkInfo(0);
        return info != null && info.isRoaming();
    }

    /** The system's recommended limit for downloads over mobile, or null for none. */
    public Long getRecommendedMaxBytes() {
        return DownloadManager.getRecommendedMaxBytesOverMobile(context);
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
