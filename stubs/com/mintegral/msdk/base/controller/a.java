package com.mintegral.msdk.base.controller;

import android.content.Context;

/**
 * Stand-in for the ad SDK's controller (com.mintegral.msdk.base.controller.a), which no registry
 * serves: it holds the application context the SDK works in, set by the app at start.
 */
public final class a {

    private static final a INSTANCE = new a();

    private Context context;

    public static a d() {
        return INSTANCE;
    }

    public final void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public final Context h() {
        return context;
    }
}
