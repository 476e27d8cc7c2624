// Stand-in for the ad SDK's reward-video ad (com.mintegral.msdk.reward.a.c), which no registry serves.
package com.mintegral.msdk.reward.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mintegral.msdk.base.b.i;

/**
 * The stand-in fetches nothing: a load succeeds on the main looper when the placement id is set
 * and the device has a network connection, and fails with the reason otherwise. Showing has no
 * player; it uses the loaded ad up.
 */
public final class c {

    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoLoad;
    private b listener;

    public c(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        com.mintegral.msdk.d.b.a(placementId);
    }

    /** With auto-load on, the next ad loads as soon as one is shown. */
    public final void a(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public final void a(b listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener set when the load ends hears the result. */
    public final void f() {
        if (listener != null) {
            listener.a();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (TextUtils.isEmpty(placementId)) {
                    error = "empty placement id";
                } else if (!isConnected()) {
                    error = "no network";
                } else {
                    i.a(context).loaded.add(placementId);
                }
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.b();
                } else {
                    listener.a(error);
                }
            }
        });
    }

    /** Whether a loaded ad waits to be shown. */
    public final boolean e() {
        return i.a(context).loaded.contains(placementId);
    }

    /** Shows the loaded ad, which uses it up. */
    public final void g() {
        i.a(context).loaded.remove(placementId);
        if (autoLoad) {
            f();
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
