package com.dalnonia.zyl;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.config2.SdkInitializer;
import ms.sdk.ConfigManager;

/**
 * The app's start under Robolectric, as Android starts it: the application and the manifest's
 * providers first, then the launcher activity through its lifecycle. It prints what the activity
 * shows. Run it with `mvn -q test -Dtest=AppLauncher` (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        System.out.println("SDK started: " + SdkInitializer.isInitialized()
                + ", config " + ConfigManager.current().getConfig().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName() + " resumed, keep screen on: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        print(activity.getWindow().getDecorView(), "");
        System.out.println("Channel: " + AppActivity.getChannelName() + ", video ready: " + AppActivity.checkVideo());
        AppActivity.onEvent("launcher", "start", "shown");
        long waitUntil = System.currentTimeMillis() + Long.getLong("launcher.waitMillis", 0L);
        while (System.currentTimeMillis() < waitUntil) {
            // Moves the main looper's clock with real time, so the dispatchers' delayed sends run.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        controller.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
