/*
 * Reads the install referrer from the install referrer service and reports it through
 * AnalyticsEvents. start checks that the client library and the binding permission are present.
 * connect then opens a connection with this object as the listener, and the setup callback fetches
 * the details and passes them, with the response code, to handleReferrer. handleReferrer compares
 * the referrer with the copy kept in PrefStore, caching it the first time it is seen. Persisted
 * counters then decide whether a report is logged.
 */
package ms.referrer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import ms.analytics.AnalyticsEvents;
import ms.common.PrefStore;
import app.identity.StartupManager;
import ms.util.PermissionChecker2;

public class InstallReferrerFetcher implements InstallReferrerStateListener {

    /**
     * Set by connect and read in the setup callback, so connect must run before the callback can
     * fetch details; start keeps that order.
     */
    public InstallReferrerClient client;

    public static void start(Context context) {
        if (isReferrerApiAvailable(context)) {
            InstallReferrerFetcher fetcher = new InstallReferrerFetcher();
            fetcher.connect(context);
        }
    }

    public static boolean isReferrerApiAvailable(@NonNull Context context) {
        try {
            // Class.forName throws when the referrer library is absent; that, or any failure in
            // the permission check, falls through to false.
            Class.forName("com.android.installreferrer.api.InstallReferrerClient");
            if (PermissionChecker2.checkPermission(context, "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    public void connect(Context context) {
        client = InstallReferrerClient.newBuilder(context).build();
        try {
            client.startConnection(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        ReferrerDetails details = null;
        // Details are fetched only for an OK response; a RemoteException leaves them null.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                details = client.getInstallReferrer();
                client.endConnection();
            } catch (RemoteException ignore) {
            }
        }
        // Called for every response code, so failed setups still advance the report counter and
        // are reported with the RF_NA defaults.
        handleReferrer(responseCode, details);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Example: the first call with no cached referrer yields diff same_nw and reports because the
     * count is 0; a third call with an unchanged referrer yields same_rl and sends nothing.
     */
    public final void handleReferrer(int responseCode, @Nullable ReferrerDetails details) {
        String referrer = "RF_NA", diff = "RF_NA";
        long clickTime = 0;
        long installTime = 0;
        //首次记录差异时也要上报
        boolean diffLogged = false;

        if (details != null) {
            //不管三七二十一，先取出原始referrer
            referrer = details.getInstallReferrer();
            clickTime = details.getReferrerClickTimestampSeconds();
            installTime = details.getInstallBeginTimestampSeconds();

            //如果原referrer已在上传队列中或已上传则跳过
            if (!PrefStore.hasCachedReferrer()) {
                PrefStore.putLong("sp_key_chl_c_cge_c", PrefStore.getLong("sp_key_chl_c_cge_c", 0L) + 1);
                //不存在则缓存起来
                PrefStore.saveReferrer(referrer, clickTime, installTime);
                // Announces the newly cached referrer through a StartupManager local broadcast.
                StartupManager.sendLocalBroadcast("referrer_api_bn", "");
                diff     = "same_nw";
            } else {
                String referrerCache = PrefStore.getCachedReferrer().referrer;
                if (referrerCache.equals(referrer)) {
                    diff     = "same_rl";
                } else {
                    // The persisted flag lets the diff_rf value, which carries the cached referrer
                    // after the ampersand, be produced only once; later mismatches leave diff at
                    // RF_NA.
                    if (PrefStore.getLong("sp_key_referrer_api_diff_log", 0L) == 0) {
                        diff     = "diff_rf&" + referrerCache;
                        PrefStore.putLong("sp_key_referrer_api_diff_log", 1);
                        diffLogged = true;
                    }
                }
            }
        }

        //前两次必定上报，之后只在首次记录差异时上报
        boolean needReport = diffLogged;
        long count = PrefStore.getLong("sp_key_intall_referrer_count", 0L);
        // The count stops growing at 2, so only the first two calls report unconditionally.
        if (count < 2) {
            PrefStore.putLong("sp_key_intall_referrer_count", count + 1);
            needReport = true;
        }
        if (needReport) {
            AnalyticsEvents.logInstallResult(responseCode, referrer, diff, clickTime, installTime);
        }
    }
}
