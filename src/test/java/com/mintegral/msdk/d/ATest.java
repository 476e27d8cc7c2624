package com.mintegral.msdk.d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.b.u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ATest {

    @Test
    public void loadsStoredIdsInTurn() {
        Application app = RuntimeEnvironment.getApplication();
        com.mintegral.msdk.base.controller.a.d().a(app);
        i helper = i.a(app);
        u store = u.a(helper);
        for (String id : new String[] {"p1", "p2", "p3"}) {
            store.a(id, 94);
        }
        store.a("v1", 287);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        a.a_2.a.a(1000);
        store.a("p2");
        // Offline, each failed load moves the loop on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(helper.loaded.contains("p1"));
        assertEquals(Arrays.asList("p1", "p3"), store.a(94));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(helper.loaded.containsAll(Arrays.asList("p1", "p3", "v1")));
        assertFalse(helper.loaded.contains("p2"));
    }
}
