/*
 * One test of the init provider's start. The config sync runs on a single-thread executor with its
 * state reset. Starting the provider must then schedule the sync job, set up the persisted
 * keep-alive JobScheduler job and the referrer receiver, mark Flurry and the SDK as started, and
 * point uploads at the built-in server_url. A second provider start must keep the same
 * ConfigManager. The test then follows the provider's tracking of the current activity through
 * create and destroy, which decides whether shareText can start a chooser.
 */
package com.sylatec.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.analytics.EventTracker;
import app.config2.SdkInitializer;
import app.job.ScheduleManager;
import ms.build.BuildInfo;
import ms.keepalive2.KeepAliveManager;
import ms.keepalive2.KeepAliveScheduler;
import ms.referrer.ReferrerReceiver;
import ms.sdk.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private static final String AUTHORITY = "com.dalnonia.zyl.sylatecinitprovider";

    /**
     * The provider starts the SDK once, with the config sync, the keep-alive job and the
     * activation receiver; it tracks the current activity that shareText uses.
     */
    @Test
    public void providerStartsSdkOnceAndTracksActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long since = System.currentTimeMillis();
        // A single thread runs tasks in order, so waiting on an empty task submitted later proves
        // that the sync work queued before it has finished.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ScheduleManager sync = ScheduleManager.getInstance();
        sync.setExecutor(executor);
        // Resets the static sync state left by earlier tests in this JVM, so the provider's start
        // has to sync again through the executor.
        sync.state = ScheduleManager.State.INVALID;
        sync.allowDirectCall = false;
        // Stops any keep-alive job left from earlier tests, so the pending job found later comes
        // from this start.
        KeepAliveManager.stop(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // Clears the started flag so that the provider does a full start again.
        SdkInitializer.initialized.set(false);
        SylaTecInitProvider.flurryInitialized = false;
        Robolectric.setupContentProvider(SylaTecInitProvider.class, AUTHORITY);
        executor.submit(() -> { }).get();
        // The sync job with tag uTag.uTagJob must have been scheduled during this start, not
        // before it.
        JobRequest job = JobManager.instance().getAllJobRequestsForTag("uTag.uTagJob").iterator().next();
        assertTrue(job.getScheduledAt() >= since);
        assertEquals(BuildInfo.setting("config_server_url", null), sync.getListener().getServerUrl());
        // 1.5 seconds of main-looper time lets the delayed keep-alive scheduling run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(app.getSystemService(JobScheduler.class).getPendingJob(KeepAliveScheduler.getJobId()).isPersisted());
        List<Boolean> activations = new ArrayList<>();
        ReferrerReceiver.setListener(activations::add);
        ReferrerReceiver.sendBroadcastReferrer(app, "referrer");
        // "referrer" counts as an activation and "x" does not, yet each broadcast sends a
        // reg_success, giving two.
        ReferrerReceiver.sendBroadcastReferrer(app, "x");
        ShadowLooper.idleMainLooper();
        ReferrerReceiver.setListener(null);
        assertEquals(List.of(true, false), activations);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> "reg_success".equals(i.getAction())).count());
        // A status collector set through the SDK adds its fields to the tracker's status bundle.
        SylaTecSDK.setStatusCollector(bundle -> bundle.putString("game_stage_s", "w3"));
        assertEquals("w3", EventTracker.getInstance().buildStatusBundle().getString("game_stage_s"));

        assertTrue(SdkInitializer.isInitialized());
        assertTrue(SylaTecInitProvider.flurryInitialized);
        ConfigManager started = ConfigManager.current();
        assertTrue(started.getConfig() instanceof OCB);
        assertEquals(BuildInfo.setting("server_url", null), EventTracker.getInstance().getAppInfo().getServerUrl());
        Robolectric.setupContentProvider(SylaTecInitProvider.class, AUTHORITY);
        // A second start returns early and keeps the first ConfigManager.
        assertSame(started, ConfigManager.current());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        assertSame(activity, SylaTecInitProvider.currentActivity);
        SylaTecSDK.shareText("title", "", "hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        // An empty subject adds no EXTRA_SUBJECT to the shared intent.
        assertFalse(share.hasExtra(Intent.EXTRA_SUBJECT));

        controller.destroy();
        // After destroy, no activity is tracked, so shareText starts nothing.
        assertNull(SylaTecInitProvider.currentActivity);
        SylaTecSDK.shareText("title", "s", "c");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
