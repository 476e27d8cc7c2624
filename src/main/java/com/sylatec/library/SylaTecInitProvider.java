/*
 * onCreate runs on the main thread when the process starts, before any activity. It fills the
 * static fields other code reads and registers ActivityTracker, whose callbacks keep
 * currentActivity up to date for the life of the process. The volatile fields let other threads
 * see the latest activity and whether Flurry has started.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import app.config2.SdkInitializer;

/**
 * Created by Android before the app runs (declared in the manifest): notes whether the app is
 * debuggable, keeps the current activity, starts Flurry and then the SDK. It serves no data.
 */
public class SylaTecInitProvider extends ContentProvider {

    public static boolean appDebuggable;
    public static volatile Activity currentActivity;
    public static volatile boolean flurryInitialized;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        Application application = (Application) context.getApplicationContext();
        // True when the build is marked debuggable in its manifest.
        appDebuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Registered before any activity exists, so the first one is tracked too.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        FlurryAgent.init(application);
        // Set only after init returns, so a reader that sees true knows Flurry has started.
        flurryInitialized = true;
        SdkInitializer.init(application, OCB.class);
        return true;
    }

    /**
     * Points at the latest activity created, started or resumed; pausing or stopping leaves it in
     * place.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only if the destroyed activity is still current, so a newer one that has
            // already taken its place stays.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is served: queries give null and changes affect 0 rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
