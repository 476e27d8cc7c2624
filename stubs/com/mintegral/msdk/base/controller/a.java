// Stand-in for the ad SDK's controller (com.mintegral.msdk.base.controller.a), which no registry serves.
package com.mintegral.msdk.base.controller;

import android.content.Context;

/**
 * It holds the application context the SDK works in, set by the app at start.
 */
public final class a {

    private static final a INSTANCE = new a();

    private Context context;

    public static a d() {
        return INSTANCE;
    }

    public final void a(Context context) {
        // The SDK's start runs the preload loop once per application context.
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            com.mintegral.msdk.d.b.a();
        }
    }

    public final Context h() {
        return context;
    }
}
