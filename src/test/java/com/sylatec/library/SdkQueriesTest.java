/*
 * Tests SylaTecSDK's static queries: the ids and screen size, the Europe check from telephony and
 * a debug file, the personalized-ad flag, cloud values read from shared preferences and private
 * files, and forwarding to the Adjust and Flurry classes, which record their calls. setUp sets the
 * app context and saves the static Flurry flag. tearDown resets appDebuggable and restores that
 * saved flag, since both statics outlive a single test.
 */
package com.sylatec.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import ms.app.AppContext;
import ms.codec.ByteCodec;
import ms.core.ConfigStore;

/** The SDK's static queries, on the app's settings, stores and stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkQueriesTest {

    private Context context;
    /**
     * The Flurry flag as it was before the test, restored in tearDown.
     */
    private boolean flurryWas;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        flurryWas = SylaTecInitProvider.flurryInitialized;
    }

    @After
    public void tearDown() {
        SylaTecInitProvider.appDebuggable = false;
        SylaTecInitProvider.flurryInitialized = flurryWas;
    }

    @Test
    public void idsAndResolution() {
        assertEquals("10001", SylaTecSDK.getCID());
        assertEquals("main", SylaTecSDK.getChannelID());
        // Two positive integers without a leading zero, joined by x, such as 1080x1920.
        assertTrue(SylaTecSDK.getResolution().matches("[1-9]\\d*x[1-9]\\d*"));
    }

    @Test
    public void isEuropeFromCountryAndDebugOverride() throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("de");
        assertTrue(SylaTecSDK.isEurope());
        // With the sim country cleared, the network country decides; with both cleared, the
        // operator code alone decides.
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setNetworkCountryIso("fr");
        assertTrue(SylaTecSDK.isEurope());
        shadowOf(tm).setNetworkCountryIso("");
        shadowOf(tm).setSimOperator("26201");
        assertTrue(SylaTecSDK.isEurope());
        shadowOf(tm).setSimCountryIso("us");
        // The sim country "us" decides over the operator code that is still set.
        assertFalse(SylaTecSDK.isEurope());

        // The file name comes from ByteCodec; the file is written under external storage with a
        // country_code line.
        File file = new File(Environment.getExternalStorageDirectory(), ByteCodec.decode(new byte[]{-42, 22, 54, -122, 38, -106, 39, 70, -11, 71, 86, 55, 71, -30, 7, 39, -10, 7}));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("country_code=fr\n".getBytes());
        }
        // While the app is not debuggable the file is ignored, so "us" still wins. Once
        // appDebuggable is set, the file's "fr" decides.
        assertFalse(SylaTecSDK.isEurope());
        SylaTecInitProvider.appDebuggable = true;
        assertTrue(SylaTecSDK.isEurope());
        // Removed so that later tests do not read the country from it.
        file.delete();
    }

    @Test
    public void personalizedAdsAndCloudValues() throws Exception {
        // Personalized ads are enabled until they are refused.
        assertTrue(SylaTecSDK.isPersonalizedAdEnable());
        SylaTecSDK.setPersonalizedAdAgree(false);
        assertFalse(SylaTecSDK.isPersonalizedAdEnable());
        SylaTecSDK.setPersonalizedAdAgree(true);
        assertTrue(SylaTecSDK.isPersonalizedAdEnable());

        // Cloud attributes are read from ConfigStore's preferences, with the default returned for
        // a missing key.
        context.getSharedPreferences(ConfigStore.PREFS_NAME, 0).edit().putString("attr", "v").commit();
        assertEquals("v", SylaTecSDK.getCloudAttributeValue("attr", "d"));
        assertEquals("d", SylaTecSDK.getCloudAttributeValue("other", "d"));
        // Mode 0 is private; the content is read back as UTF-8, so the non-ASCII character
        // survives.
        try (FileOutputStream out = context.openFileOutput("cloud.txt", 0)) {
            out.write("hi é".getBytes("UTF-8"));
        }
        assertEquals("hi é", SylaTecSDK.getCloudFileContent("cloud.txt"));
        // A missing file gives an empty string rather than an exception.
        assertEquals("", SylaTecSDK.getCloudFileContent("missing.txt"));
    }

    @Test
    public void adjustAndFlurryReachStandIns() {
        SylaTecSDK.logByAdjust("tok1");
        assertEquals("tok1", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).getEventToken());

        // Before Flurry is marked initialized, the event is not recorded.
        SylaTecInitProvider.flurryInitialized = false;
        SylaTecSDK.logByFlurry("early");
        assertFalse(FlurryAgent.events.contains("early"));
        SylaTecInitProvider.flurryInitialized = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        SylaTecSDK.logByFlurry("late", params);
        // events and eventParams share indexes, so the last entry in each belongs to the same
        // call.
        int last = FlurryAgent.events.size() - 1;
        assertEquals("late", FlurryAgent.events.get(last));
        assertEquals(params, FlurryAgent.eventParams.get(last));
    }
}
