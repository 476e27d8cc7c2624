package com.mintegral.msdk.d;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnonia.zyl.AppActivity;
import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.b.u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ATest {

    @Test
    public void adsThatFailedOfflineLoadOnTheNextPass() {
        Application app = RuntimeEnvironment.getApplication();
        i helper = i.a(app);
        // Robolectric keeps the ad SDK's statics from earlier tests: start with no ad loaded.
        helper.loaded.clear();
        u store = u.a(helper);
        for (String id : new String[] {"p1", "p2", "p3"}) {
            store.a(id, 94);
        }
        store.a("v1", 287);
        store.a("v2", 287);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(AppActivity.class).setup();
        // Two ids leave the store; one of them is the last in its list.
        store.a("p2");
        store.a("v2");
        // Offline, the game's loads and the loop's pass fail, each failed load moving the loop on.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(AppActivity.checkVideo());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(AppActivity.checkVideo());
        assertTrue(AppActivity.showInterstitial("x"));
        assertTrue(helper.loaded.containsAll(Arrays.asList("p1", "p3", "v1")));
        assertFalse(helper.loaded.contains("p2") || helper.loaded.contains("v2"));
    }
}
