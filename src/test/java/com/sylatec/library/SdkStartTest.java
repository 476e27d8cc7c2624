package com.sylatec.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.analytics.EventTracker;
import app.config2.SdkInitializer;
import ms.build.BuildInfo;
import ms.sdk.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private static final String AUTHORITY = "com.dalnonia.zyl.sylatecinitprovider";

    /** Job 3: the provider starts the SDK once; it tracks the current activity that shareText uses. */
    @Test
    public void providerStartsSdkOnceAndTracksActivity() {
        SdkInitializer.initialized.set(false);
        SylaTecInitProvider.flurryInitialized = false;
        Robolectric.setupContentProvider(SylaTecInitProvider.class, AUTHORITY);
        assertTrue(SdkInitializer.isInitialized());
        assertTrue(SylaTecInitProvider.flurryInitialized);
        ConfigManager started = ConfigManager.current();
        assertTrue(started.getConfig() instanceof OCB);
        assertEquals(BuildInfo.setting("server_url", null), EventTracker.getInstance().getAppInfo().getServerUrl());
        Robolectric.setupContentProvider(SylaTecInitProvider.class, AUTHORITY);
        assertSame(started, ConfigManager.current());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        assertSame(activity, SylaTecInitProvider.currentActivity);
        SylaTecSDK.shareText("title", "", "hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(share.hasExtra(Intent.EXTRA_SUBJECT));

        controller.destroy();
        assertNull(SylaTecInitProvider.currentActivity);
        SylaTecSDK.shareText("title", "s", "c");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
