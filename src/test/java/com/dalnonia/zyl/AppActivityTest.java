/*
 * Builds AppActivity under Robolectric with a Collector whose await waits for a reported event
 * matching an id and field values. The first test covers the keep-screen-on flag, the GL surface
 * settings, the storage permission request, the duration reported on pause, finishing on back, and
 * a second instance that is not task root. The second checks that the static game hooks report
 * level and quest events. The third shows that two denials and a grant from the app settings
 * screen make video and interstitial ads available.
 */
package com.dalnonia.zyl;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private Collector collector;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Created before setup, so events reported during start-up are captured; closed after each
        // test.
        collector = new Collector();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() throws Exception {
        collector.close();
    }

    @Test
    public void startPauseBackKeyAndSecondInstance() throws Exception {
        assertNotEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Six values the activity hands to the surface view's EGL configuration.
        assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, ((Cocos2dxGLSurfaceView) content.getChildAt(0)).eglConfigAttributes);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Advances 1500 ms before pausing, so the reported duration must fall in 1500 to 1599.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        controller.pause();
        long duration = collector.await(67240565, "name_s", "page_duration").getJSONObject("fields").getLong("duration_l");
        assertTrue(duration >= 1500 && duration < 1600);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        PermissionTool tool = FattoyPlatform.getInstance().permissionTool;
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // A second instance that is not task root gets no keep-screen-on flag and leaves the same
        // permission tool in place.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertEquals(0, second.get().getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        assertSame(tool, FattoyPlatform.getInstance().permissionTool);
    }

    @Test
    public void gameCallsReachTheSdk() throws Exception {
        AppActivity.onEvent("level", "start", "w1");
        AppActivity.onBegin("w2");
        AppActivity.onCompleted("w2");
        AppActivity.onFailed("w2", "timeout");
        // The level event carries action and label as JSON and has module GameOpe.
        assertEquals("GameOpe", collector.await(84047221, "name_s", "level",
                "custom_params_s", "{\"action\":\"start\",\"label\":\"w1\"}").getString("module"));
        // onBegin, onCompleted and onFailed report statuses a, c and f for the same quest id.
        collector.await(84046965, "quest_id_s", "w2", "quest_name_s", "w2", "quest_status_s", "a");
        collector.await(84046965, "quest_id_s", "w2", "quest_status_s", "c");
        collector.await(84046965, "quest_id_s", "w2", "quest_status_s", "f");
        assertEquals("main", AppActivity.getChannelName());
        AppActivity.showMarket();
        // showMarket opens a market URI built from the package name.
        assertEquals("market://details?id=com.dalnonia.zyl", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deniedTwiceThenSettingsGrantLoadsTheAds() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        var first = shadow.getLastRequestedPermission();
        deny(first);
        var retry = shadow.getLastRequestedPermission();
        // After a denial the permission is asked again with a new request.
        assertNotSame(first, retry);
        deny(retry);
        // The second denial shows a dialog whose positive button leads to the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings;
        // Other activities may have been started first, so they are skipped until the app-details
        // settings intent.
        do {
            settings = shadow.getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
        assertEquals("package:com.dalnonia.zyl", settings.intent.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The settings screen returns CANCELED, yet the now granted permission is enough for the
        // ads to load.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(AppActivity.checkVideo());
        assertTrue(AppActivity.showInterstitial("x"));
        // A second call right away returns false; after the looper runs, it returns true again.
        assertFalse(AppActivity.showInterstitial("x"));
        ShadowLooper.idleMainLooper();
        assertTrue(AppActivity.showInterstitial("x"));
        collector.await(84038773, "trigger_s", "main_page", "ad_type_s", "interstitial", "status_s", "ready", "is_ready_l", 0);
        collector.await(84038773, "trigger_s", "main_page", "ad_type_s", "interstitial", "status_s", "content_show");
    }

    private void deny(ShadowActivity.PermissionsRequest request) {
        // Builds the result data for a denied permission request and dispatches it under the
        // requestPermissions key, so the activity's permission result handling runs.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }
}
