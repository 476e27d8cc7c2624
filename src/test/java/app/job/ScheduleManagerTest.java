/*
 * Exercises the ScheduleManager returned by getInstance on a single-thread executor under
 * Robolectric. start launches an init that syncs a keyword file, served by a local
 * CollectorServer, into shared preferences. Each run of the pending job tagged uTag.uTagJob then
 * schedules it again, with a delay taken from an interval sequence, a retry sequence or a saved
 * wait. The helpers drain the executor and the main looper so each assertion sees finished work.
 * setUp resets the manager's fields before every test so values left by an earlier test do not
 * leak in.
 */
package app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.SdkEntry;
import collector.CollectorServer;
import ms.app.AppContext;
import ms.config.ConfigFacade;
import ms.config.UserTagConfig;
import ms.logging.Registry;
import ms.stats.Analytics;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {

    private final ScheduleManager manager = ScheduleManager.getInstance();
    /**
     * One worker thread runs tasks strictly in submission order, which flush relies on.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        // start is expected to act from INVALID; the test sets it again before each later start so
        // that init runs once more.
        manager.state = ScheduleManager.State.INVALID;
        manager.allowDirectCall = false;
        manager.retryIndex = 0;
        manager.setExecutor(executor);
    }

    /**
     * Each empty task finishes only after everything queued before it, so three rounds also let
     * work that queues further work finish; the main looper is then idled for posted callbacks.
     */
    private void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            executor.submit(() -> { }).get();
        }
        ShadowLooper.idleMainLooper();
    }

    private JobRequest pending() {
        // Scheduling may be posted to the main looper, so it is idled first; next() throws if no
        // job with the tag exists.
        ShadowLooper.idleMainLooper();
        return JobManager.instance().getAllJobRequestsForTag("uTag.uTagJob").iterator().next();
    }

    /** Runs the pending job the way the job library's services do; returns its delay. */
    private long runPending() throws Exception {
        JobRequest request = pending();
        // Runs the request through the job library's common execution path, so the manager's job
        // code runs as it would from the library's services.
        new JobProxy.Common(context, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        flush();
        return pending().getStartMs();
    }

    private long broadcasts() {
        // Counts broadcasts with the CLIENT_UUID action, used to check that each new keyword set
        // is announced once.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ConfigFacade.CLIENT_UUID.equals(i.getAction())).count();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void startSyncsKeywordsAndSchedulesByIntervals() throws Exception {
        Path dir = Files.createTempDirectory("kw");
        Path keywords = dir.resolve("keywords.txt");
        Path refuse = dir.resolve("refuse");
        // b's value is not a number, yet both keys are stored, as the {a=1, b=x} check shows.
        Files.write(keywords, "a=1\nb=x\n".getBytes());
        // Port 0 picks a free port; the refuse path is created later in the test to make syncs
        // fail.
        HttpServer server = CollectorServer.start(0, keywords, refuse);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        UserTagConfig tags = new UserTagConfig() {
            public String getServerUrl() { return url; }
            public Map<String, String> getTags() { return Collections.singletonMap("t", "v"); }
        };
        List<String> events = new CopyOnWriteArrayList<>();
        boolean[] failStart = {false};
        // Records each event by name_s, else keys_s, else its id; while failStart is set, the next
        // eStart log throws once to make a sync fail.
        SdkEntry.managers.put("ConfigSync", new Registry(null) {
            public void log(int eventId, Bundle bundle) {
                events.add(bundle.getString("name_s", bundle.getString("keys_s", "" + eventId)));
                if (failStart[0] && "eStart".equals(bundle.getString("name_s"))) {
                    failStart[0] = false;
                    throw new IllegalStateException("sync failed");
                }
            }
        });
        try {
            manager.start(tags);
            // Two starts in a row must give one eInit and one scheduled job.
            manager.start(tags);
            flush();
            assertEquals(1, Collections.frequency(events, "eInit"));
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag("uTag.uTagJob").size());
            assertEquals(1000, pending().getStartMs());

            // Successful runs step through the default sequence: 1000 first, then 30000, then
            // 60000.
            assertEquals(30000, runPending());
            assertEquals("{a=1, b=x}", prefs("loki_kws_pref").getAll().toString());
            SharedPreferences zc = prefs("loki_zc_pref");
            // The mask makes a negative CRC int print as eight hex digits instead of a
            // sign-extended sixteen.
            assertEquals(zc.getString("n_token", null),
                    Long.toHexString(zc.getInt("n_key_word_crc32", 0) & 0xffffffffL));
            assertEquals(1, broadcasts());
            // The keywords were reported, and the applier (through the broadcast) reported their names.
            assertEquals(1, Collections.frequency(events, "" + Analytics.EVENT_KEYWORDS));
            assertEquals(1, Collections.frequency(events, "a,b"));

            // The same keyword set again brings no new broadcast and no new report of names.
            assertEquals(60000, runPending());
            assertEquals(1, broadcasts());
            assertEquals(1, Collections.frequency(events, "a,b"));

            // A changed set replaces the old one; its interval sequence starts at once.
            Files.write(keywords, "a=2\nuaYk5Qg=5,7\n".getBytes());
            // The uaYk5Qg entry 5,7 becomes the interval sequence in seconds: 5000, then 7000.
            assertEquals(5000, runPending());
            // b is gone because the new set replaces the stored one rather than merging with it.
            assertEquals(null, prefs("loki_kws_pref").getString("b", null));
            assertEquals(2, broadcasts());
            assertEquals(7000, runPending());

            // While refuse exists the sync fails and the first retry delay, 120000, is used.
            Files.createFile(refuse);
            assertEquals(120000, runPending());
            Files.delete(refuse);
            ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            ShadowConnectivityManager network = shadowOf(connectivity);
            // With no active network the following runs keep failing, giving the next retries of
            // 300000 and 600000.
            network.setActiveNetworkInfo(null);
            assertEquals(300000, runPending());
            assertEquals(600000, runPending());
            // Retries used up: one regular interval, then the retries start over.
            assertEquals(7000, runPending());
            // A new start 2 s later continues the saved wait.
            zc.edit().putLong("n_last_post_timestamp", System.currentTimeMillis() - 2000).commit();
            manager.state = ScheduleManager.State.INVALID;
            manager.start(tags);
            flush();
            // The 500 ms tolerance absorbs the time spent between writing the timestamp and
            // scheduling.
            assertEquals(5000, pending().getStartMs(), 500);
            // The network is still off, so this run fails and takes the first retry again.
            assertEquals(120000, runPending());

            // A runJob while init runs is replayed once init is done.
            Files.write(keywords, "a=3\n".getBytes());
            // Back online so the replayed sync can succeed.
            network.setActiveNetworkInfo(online);
            manager.state = ScheduleManager.State.INVALID;
            CountDownLatch gate = new CountDownLatch(1);
            // Blocks the only executor thread until the gate opens, so start's init is still
            // queued when runJob is called.
            executor.submit(() -> { gate.await(); return null; });
            manager.start(tags);
            manager.runJob("test", null);
            gate.countDown();
            flush();
            assertEquals("{a=3}", prefs("loki_kws_pref").getAll().toString());

            // A sync that throws is retried; the schedule goes on.
            failStart[0] = true;
            // The thrown sync counts as a failure and gets the first retry delay.
            assertEquals(120000, runPending());
        } finally {
            // Removing the registry and stopping the server keeps later tests from seeing them.
            SdkEntry.managers.remove("ConfigSync");
            server.stop(0);
        }
    }

    @Test
    public void parseIntervalsAndNextScheduleDelay() {
        // Comma-separated numbers parse to an array; an empty field or a non-number gives null.
        assertEquals(2, manager.parseIntervals("1,30").length);
        assertNull(manager.parseIntervals(","));
        assertNull(manager.parseIntervals("a,1"));
        SharedPreferences zc = prefs("loki_zc_pref");
        // Each case is preset index, expected delay, stored index afterwards: 2 gives 60000 and
        // moves to 3, 5 gives 3600000 and stays, 7 is held at 5, -1 gives 1000 and stores 0.
        int[][] cases = {{2, 60000, 3}, {5, 3600000, 5}, {7, 3600000, 5}, {-1, 1000, 0}};
        for (int[] c : cases) {
            zc.edit().putInt("n_time_index", c[0]).commit();
            assertEquals(c[1], manager.nextScheduleDelay());
            // The -9 default shows the index was actually written.
            assertEquals(c[2], zc.getInt("n_time_index", -9));
        }
        // A changed configured sequence restarts the index on it; an unparsable one is ignored.
        prefs("loki_kws_pref").edit().putString("uaYk5Qg", "7,8").commit();
        // The index is 0 after the last case; 7,8 differs from the saved n_inv_sta_tag, so the
        // first value, 7000, is used and the sequence is saved.
        assertEquals(7000, manager.nextScheduleDelay());
        assertEquals("7,8", zc.getString("n_inv_sta_tag", null));
        prefs("loki_kws_pref").edit().putString("uaYk5Qg", "x").commit();
        // x does not parse, so the saved 7,8 stays and the next step gives 8000.
        assertEquals(8000, manager.nextScheduleDelay());
    }
}
