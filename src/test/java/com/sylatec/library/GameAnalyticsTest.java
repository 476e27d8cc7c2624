/*
 * Checks that log calls made through SylaTecSDK, SylatecSDKJSAPI and named managers become
 * AppEvents with the expected id, module and fields. Before each test the context is set and the
 * SDK is started through its init provider. take polls a dispatcher's eventQueue, removes the
 * matching events and decodes their values into JSON for the assertions. Because taken events are
 * removed, a later take on the same id only sees new ones, and the last check can show that
 * named-manager ids stay off the main queue.
 */
package com.sylatec.library;

import static org.junit.Assert.*;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.EventTracker;
import app.config.SdkEntry;
import ms.app.AppContext;
import ms.codec.PayloadCodec;
import ms.events.EventDispatcher;

/** The game's log calls, after the SDK start, become AppEvents on the event queues. */
@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {

    @Before
    public void start() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.dalnonia.zyl.sylatecinitprovider");
    }

    /** Waits for n events with this id on the dispatcher's queue, takes them off and returns their fields. */
    static List<JSONObject> take(EventDispatcher dispatcher, int id, String module, int n) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Up to 500 polls of 10 ms each, about 5 seconds in all. Polling stops once n events are
        // found.
        for (int i = 0; i < 500 && found.size() < n; i++) {
            Thread.sleep(10);
            // Reads and removes under the queue's lock, iterating a copy so that removal does not
            // disturb the loop.
            synchronized (dispatcher.eventQueue) {
                for (AppEvent event : new ArrayList<>(dispatcher.eventQueue)) {
                    if (event.getEventName() == id) {
                        assertEquals(module, event.getModuleName());
                        dispatcher.eventQueue.remove(event);
                        // The value is Base64 without line wraps; the decoded bytes go through
                        // PayloadCodec and read as UTF-8 JSON.
                        byte[] bytes = PayloadCodec.decode(Base64.decode(event.getEventValue(), Base64.NO_WRAP));
                        found.add(new JSONObject(new String(bytes, "UTF-8")));
                    }
                }
            }
        }
        // Requires exactly n, so extra matching events taken in the same pass also fail the test.
        assertEquals(n, found.size());
        return found;
    }

    @Test
    public void logCallsBecomeOneEventEach() throws Exception {
        EventTracker tracker = EventTracker.getInstance();
        SylaTecSDK.logCoreOperation("level", "win");
        SylatecSDKJSAPI.logCoreOperation("level", "win");
        // Both entry points log the same operation, so two events with id 84027509 are expected,
        // each with the old-user flag added.
        for (JSONObject fields : take(tracker.getDispatcher(), 84027509, "GameOpe", 2)) {
            assertEquals("level", fields.getString("name_s"));
            assertEquals("win", fields.getString("status_s"));
            assertTrue(fields.has("is_old_user_acm"));
        }
        // The t_l value is above int range, so the check shows it comes through as a long.
        SylatecSDKJSAPI.logEvent(4242, "[{\"key\":\"k_s\",\"value\":\"v\"},{\"key\":\"n_l\",\"value\":3},"
                + "{\"key\":\"t_l\",\"value\":1797660000000}]");
        JSONObject fields = take(tracker.getDispatcher(), 4242, "GameOpe", 1).get(0);
        assertEquals("v", fields.getString("k_s"));
        assertEquals(3, fields.getInt("n_l"));
        assertEquals(1797660000000L, fields.getLong("t_l"));
        SylatecSDKJSAPI.logRegister("acc", "mail", 20, 1);
        // The gender argument 1 must become "M" in gender_s.
        assertEquals("M", take(tracker.getDispatcher(), 84047989, "GameOpe", 1).get(0).getString("gender_s"));

        SdkEntry.getNamedManager("StarkSDK").log(4343, null);
        SdkEntry.getNamedManager("HulkSDK").log(4344, null);
        take(tracker.getSecondaryDispatcher(), 4343, "StarkSDK", 1);
        take(tracker.getSecondaryDispatcher(), 4344, "HulkSDK", 1);
        // Ids 4343 and 4344 must appear only on the secondary dispatcher, never on the main one.
        for (AppEvent event : tracker.getDispatcher().eventQueue.toArray(new AppEvent[0])) {
            assertTrue(event.getEventName() < 4343 || event.getEventName() > 4344);
        }
    }

    @Test
    public void rejectedCallsThrow() throws Exception {
        // A string that is not JSON and an object with a nested object must both throw
        // IllegalArgumentException.
        String[] bad = {"a=1", "{\"a\":{\"b\":1}}"};
        for (String json : bad) {
            try {
                SylatecSDKJSAPI.logCustomEvent("e", json);
                fail(json);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // Gender 5 is rejected, while 1 was accepted in the other test.
            SylaTecSDK.logRegister("acc", "mail", 20, 5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A flat object is accepted, and its JSON text is kept as it is in custom_params_s.
        SylaTecSDK.logCustomEvent("e", "{\"a\":1}");
        JSONObject fields = take(EventTracker.getInstance().getDispatcher(), 84047221, "GameOpe", 1).get(0);
        assertEquals("{\"a\":1}", fields.getString("custom_params_s"));
        assertEquals("e", fields.getString("name_s"));
    }
}
