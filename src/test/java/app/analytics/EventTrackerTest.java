/*
 * Exercises the process-wide EventTracker singleton under Robolectric: a JSON start, its screen
 * receiver's reactions to broadcasts, the merged status bundle and the event counts. Tests see the
 * tracker's work by idling its handlers' loopers, then checking pending message codes on the
 * dispatcher and session counter, or entries in the state tracker's event queue. Since the
 * singleton outlives each test, setup forces a fresh start. Teardown drains queued messages and
 * restores the config, the initialized flag and the sampling random.
 */
package app.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.Random;

import org.alex.analytics.biz.core.domain.LogData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import app.config.ConfigKey;
import app.config.SdkEntry;
import app.prefs.SamplingUtils;
import app.prefs.UsageTracker;
import com.dalnonia.zyl.Collector;
import ms.app.AppContext;
import ms.stats.AppLifecycleTracker;
import ms.stats.ConfigWrapper;
import ms.stats.StatsSender;

/** EventTracker's start, its broadcast receiver, status bundle and counters. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    Application app;
    EventTracker tracker = EventTracker.getInstance();
    /**
     * Read when the test instance is built, before start() changes them, so restore() can hand
     * them back.
     */
    ConfigWrapper startInfo = tracker.appInfo;
    boolean started = tracker.initialized;
    int draw;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Clearing both flags lets startTracking run its whole start again for this test.
        tracker.initialized = false;
        tracker.getDispatcher().sending.set(false);
        String json = "{\"version_code\":7,\"version_name\":\"1.7\",\"channel\":\"c\",\"server_url\":\"http://127.0.0.1:9/e\"}";
        tracker.startTracking(json);
        // A second start with the same JSON must add no receivers; the first test expects the
        // count to stay at 4.
        tracker.startTracking(json);
        shadowOf(tracker.getDispatcher().handler.getLooper()).idle();
    }

    /** The tracker is shared: hand the SDK start's state back to the other tests. */
    @After
    public void restore() {
        pending(3, 7);
        SamplingUtils.random = new Random();
        tracker.appInfo = startInfo;
        tracker.initialized = started;
    }

    int screenReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.getBroadcastReceiver() instanceof EventTracker.ScreenReceiver ? 1 : 0;
        }
        return n;
    }

    /**
     * True when the dispatcher holds a dispatcherWhat message and, unless alexWhat is 0, the
     * session counter holds an alexWhat one. It then removes what 3 from both dispatchers and what
     * 7 from the session counter, clearing the way for the next check.
     */
    boolean pending(int dispatcherWhat, int alexWhat) {
        boolean p = tracker.getDispatcher().handler.hasMessages(dispatcherWhat)
                && (alexWhat == 0 || tracker.getSessionCounter().handler.hasMessages(alexWhat));
        tracker.getDispatcher().handler.removeMessages(3);
        tracker.getSecondaryDispatcher().handler.removeMessages(3);
        tracker.getSessionCounter().handler.removeMessages(7);
        return p;
    }

    /**
     * Idling the main looper makes the registered receivers run before this returns.
     */
    void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRegistersOnceAndReceiverReacts() throws Exception {
        assertTrue(tracker.initialized);
        assertEquals(4, screenReceivers());
        tracker.startTracking("not json");
        shadowOf(tracker.getDispatcher().handler.getLooper()).idle();
        assertEquals(4, screenReceivers());
        assertEquals(7, UsageTracker.getVersionCode());
        assertFalse(UsageTracker.isOldUser());
        assertTrue(logged(0, "xalex_res_process"));

        pending(3, 7);
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(pending(3, 7));
        assertEquals(128, tracker.buildStatusBundle().getInt("a_bg_cad_key"));
        // Screen on sets a_bg_cad_key to 128; with the fake clock moved 1500 ms, screen off sets
        // it to 1024 and sets b_k_s_o_d_t to those 1500 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        send(Intent.ACTION_SCREEN_OFF);
        Bundle status = tracker.buildStatusBundle();
        assertEquals(1024, status.getInt("a_bg_cad_key"));
        assertEquals(1500, status.getLong("b_k_s_o_d_t"));

        pending(3, 7);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(pending(3, 7));

        // A fixed draw replaces sampling: draw 0 lets a time tick queue dispatcher message 3, and
        // draw 99 queues none.
        SamplingUtils.random = new Random() {
            public int nextInt(int bound) {
                return draw;
            }
        };
        send(Intent.ACTION_TIME_TICK);
        assertTrue(pending(3, 0));
        draw = 99;
        send(Intent.ACTION_TIME_TICK);
        assertFalse(tracker.getDispatcher().handler.hasMessages(3));

        // with the inner dots on, the screen broadcasts log to the LogDispatcher instead
        app.getSharedPreferences(ConfigKey.PREFS_NAME, 0).edit().putLong("ENABLE_UPLOAD_INNER_EVENT", 1)
                .putLong("ENABLE_SCREEN_ON_OR_OFF_INNER_DOT", 1).commit();
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(tracker.getDispatcher().handler.hasMessages(3));
        // Turning the count dot on as well adds a second logged entry for screen off, beside the
        // named one.
        app.getSharedPreferences(ConfigKey.PREFS_NAME, 0).edit().putLong("ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT", 1).commit();
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(logged(67260789, null) && logged(0, "xalex_screen_off"));
    }

    /** Durations sent to the dispatcher reach the collector, each under its own name, with the session's report. */
    @Test
    public void namedDurationsReachTheCollector() throws Exception {
        Collector collector = new Collector();
        try {
            tracker.getDispatcher().sendStringLongMessage("stage_a", 1500);
            tracker.getDispatcher().sendStringLongMessage("stage_b", 700);
            shadowOf(tracker.getDispatcher().handler.getLooper()).idle();
            // The awaited usage-durations event must carry both durations and user_key u1, and it
            // comes after the report state is reset and the user key is set.
            AppLifecycleTracker.resetReported();
            tracker.setUserKey("u1");
            collector.await(StatsSender.EVENT_USAGE_DURATIONS, "stage_a", 1500, "stage_b", 700, "user_key", "u1");
        } finally {
            collector.close();
        }
    }

    /**
     * Idles the state tracker's looper, then scans a copy of its event queue for this code and,
     * when name is not null, this name.
     */
    boolean logged(int code, String name) {
        shadowOf(tracker.getStateTracker().handler.getLooper()).idle();
        for (LogData log : tracker.getStateTracker().eventQueue.toArray(new LogData[0])) {
            if (log.getCode() == code && (name == null || name.equals(log.getName()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void statusBundleMergesAndCountsSum() {
        tracker.statusCollectors.clear();
        tracker.addStatusCollector(new SdkEntry.StatusCollector() {
            public void collectStatus(Bundle bundle) {
                bundle.putInt("t_one", 1);
                bundle.putInt("t_both", 1);
            }
        });
        // This collector writes, then throws a checked Exception, yet its values stay: t_both
        // becomes 2 over the first collector's 1. So collectors run in order, and a checked
        // failure does not stop the build.
        tracker.addStatusCollector(new SdkEntry.StatusCollector() {
            public void collectStatus(Bundle bundle) throws Exception {
                bundle.putInt("t_both", 2);
                bundle.putInt("t_extra", 2);
                throw new Exception("checked");
            }
        });
        Bundle extras = new Bundle();
        extras.putInt("t_extra", 3);
        // Extras apply after the collectors: t_extra ends as 3, not the collector's 2.
        tracker.addExtras(extras);
        Bundle status = tracker.buildStatusBundle();
        assertEquals(1, status.getInt("t_one"));
        assertEquals(2, status.getInt("t_both"));
        assertEquals(3, status.getInt("t_extra"));

        // An unchecked exception, unlike the checked one, escapes buildStatusBundle.
        tracker.addStatusCollector(new SdkEntry.StatusCollector() {
            public void collectStatus(Bundle bundle) {
                throw new IllegalStateException();
            }
        });
        try {
            tracker.buildStatusBundle();
            fail();
        } catch (IllegalStateException expected) {
        }
        tracker.statusCollectors.clear();

        tracker.eventCounts.clear();
        // A second count for key 1 replaces the first, so the total is 4 + 5 = 9, not 12.
        tracker.recordEventCount(1, 3);
        tracker.recordEventCount(1, 4);
        assertEquals(9, tracker.recordEventCount(2, 5));
    }
}
