/*
 * Tests the upload path against a local CollectorServer whose printed output is captured from
 * System.out. Each test starts the server on a free port with a refuse path; while a file exists
 * there, uploads are refused, so tests create and delete it to turn refusals on and off. setUp
 * points the already-started SDK at this server through the sdk.server_url property and a rebuilt
 * app info, and tearDown undoes each step. Waiting moves Robolectric's system clock in 500 ms
 * steps and can poke the dispatchers with trackEvent, so items that came during an upload still
 * get sent.
 */
package ms.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.library.SylaTecSDK;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import app.analytics.EventTracker;
import app.config.SdkEntry;
import app.prefs.PrefsStore;
import collector.CollectorServer;
import ms.app.AppContext;
import ms.sdk.ConfigManager;
import ms.sdk.SdkBootstrap;
import ms.stats.ConfigWrapper;
import ms.stats.EventReporter;

/** Uploads to the collector stand-in, refused uploads kept in files and sent later. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    /**
     * StringBuffer because the SDK's threads print while the test thread reads it.
     */
    final StringBuffer printed = new StringBuffer();
    /**
     * The real stdout, restored in tearDown.
     */
    final PrintStream console = System.out;
    Context context;
    HttpServer server;
    Path refuse;
    ConfigWrapper startInfo;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        refuse = Files.createTempFile("refuse", null);
        // Creating and then deleting the temp file gives a unique path that does not exist, so
        // uploads start out accepted.
        Files.delete(refuse);
        // Port 0 lets the system pick a free port.
        server = CollectorServer.start(0, Paths.get("stubs/collector/keywords.txt"), refuse);
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.dalnonia.zyl.sylatecinitprovider");
        startInfo = EventTracker.getInstance().appInfo;
        // The SDK starts once per JVM: point it at this run's collector the way SdkBootstrap does.
        System.setProperty("sdk.server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/e");
        // Rebuilt from the current config so the new app info picks up the server_url property set
        // just above.
        EventTracker.getInstance().appInfo = new ConfigWrapper(SdkBootstrap.buildConfigJson(ConfigManager.current().getConfig()));
        // An autoflushing wrapper that still writes to the console and also copies every write
        // into printed.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                super.write(bytes, offset, length);
                printed.append(new String(bytes, offset, length, StandardCharsets.UTF_8));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(console);
        System.clearProperty("sdk.server_url");
        EventTracker.getInstance().appInfo = startInfo;
        Files.deleteIfExists(refuse);
        server.stop(0);
    }

    /**
     * Advances the clock until the condition holds. An item that comes while an upload runs waits
     * for the pipeline's next trackEvent call; trigger, when given, makes those calls.
     */
    void await(BooleanSupplier condition, String what, Runnable trigger) throws InterruptedException {
        // At most 300 rounds, which is 150 seconds of simulated clock and about 6 seconds of real
        // sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            if (trigger != null) {
                trigger.run();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    void awaitPrinted(String text, Runnable trigger) throws InterruptedException {
        await(() -> printed.indexOf(text) >= 0, text, trigger);
    }

    static Bundle probe(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("probe_s", value);
        return bundle;
    }

    /** The send_type of the upload batch of each printing of the text. */
    String sendTypes(String text) {
        StringBuilder types = new StringBuilder();
        for (String batch : printed.toString().split("\\[events\\]")) {
            for (int i = batch.indexOf(text); i >= 0; i = batch.indexOf(text, i + 1)) {
                // Splitting on [events] leaves one batch per piece. For each occurrence of the
                // text in a piece, this appends the first send_type digits found after it, so text
                // printed once in a batch with send_type=1 gives "1". A piece with no send_type is
                // appended whole.
                types.append(batch.replaceAll("(?s).*? send_type=(\\d+).*", "$1"));
            }
        }
        return types.toString();
    }

    @Test
    public void sdkEventsArriveAndRefusedOnesAreSentLater() throws Exception {
        EventDispatcher dispatcher = EventTracker.getInstance().getDispatcher();
        EventDispatcher app = EventTracker.getInstance().getSecondaryDispatcher();
        // Each dispatcher keeps refused events in its own app file, named after its session id.
        File stored = context.getFileStreamPath(dispatcher.getSessionId());
        File appStored = context.getFileStreamPath(app.getSessionId());
        Runnable trigger = () -> { dispatcher.trackEvent("dot"); app.trackEvent("dot"); };
        SylaTecSDK.logEvent(84000001, probe("first"));
        awaitPrinted("event 84000001 module=GameOpe", trigger);
        awaitPrinted("probe_s = \"first\"", trigger);

        // Refusals are switched on only after no upload is in flight, so the next events go into a
        // refused upload.
        await(() -> !dispatcher.sending.get() && !app.sending.get(), "upload ended", null);
        Files.createFile(refuse);
        SylaTecSDK.logEvent(84000002, probe("second"));
        // StarkSDK's events go to the second dispatcher, which keeps its own file.
        SdkEntry.getNamedManager("StarkSDK").log(84000004, probe("app"));
        await(() -> stored.exists() && appStored.exists(), "refused events stored", null);
        // The refused event must not have been printed by the server.
        assertFalse(printed.toString().contains("probe_s = \"second\""));

        Files.delete(refuse);
        SylaTecSDK.logEvent(84000003, probe("third"));
        awaitPrinted("probe_s = \"third\"", trigger);
        awaitPrinted("probe_s = \"second\"", trigger);
        awaitPrinted("probe_s = \"app\"", trigger);
        // After refusals end, both stored files must be sent and deleted, and both failed queues
        // must be empty.
        await(() -> !stored.exists() && !appStored.exists() && dispatcher.failedQueue.isEmpty()
                && app.failedQueue.isEmpty(), "sent, not stored", trigger);
        // Stored events come back with send_type 0 from the main dispatcher and 1 from the
        // secondary one.
        assertEquals("0", sendTypes("probe_s = \"second\""));
        assertEquals("1", sendTypes("probe_s = \"app\""));

        // A send asked for while an upload runs (as on a network change) leaves the new event queued.
        await(() -> !dispatcher.sending.get() && !dispatcher.handler.hasMessages(3), "idle", null);
        // Marks an upload as running by hand; compareAndSet succeeding shows that none was
        // running.
        assertTrue(dispatcher.sending.compareAndSet(false, true));
        SylaTecSDK.logEvent(84000005, probe("late"));
        await(() -> Arrays.stream(dispatcher.eventQueue.toArray(new AppEvent[0]))
                .anyMatch(e -> e.getEventName() == 84000005), "late event queued", null);
        dispatcher.scheduleSendDelayed("dot");
        // The delayed send request is now handled while sending is true.
        await(() -> !dispatcher.handler.hasMessages(3), "send asked for", null);
        CountDownLatch handled = new CountDownLatch(1);
        dispatcher.postTask(handled::countDown);
        // Waiting on a task posted after the send request shows that the dispatcher has got past
        // it.
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        // the running upload ends as a sent one does
        dispatcher.uploadQueue.clear();
        // With the upload queue cleared and the flag released, the next trigger sends the late
        // event, which is still queued.
        dispatcher.sending.set(false);
        awaitPrinted("probe_s = \"late\"", trigger);
    }

    @Test
    public void logsUploadAndRefusedOnesAreSentLater() throws Exception {
        // Logs go through their own dispatcher, which keeps its own stored file.
        LogDispatcher logs = EventTracker.getInstance().getStateTracker();
        File stored = context.getFileStreamPath(logs.getSessionId());
        Runnable trigger = () -> logs.trackEvent("dot");
        await(() -> !logs.sending.get(), "upload ended", null);
        Files.createFile(refuse);
        EventReporter.logErrorCode(4201);
        await(stored::exists, "refused logs stored", null);
        Files.delete(refuse);
        EventReporter.logErrorCode(4202);
        awaitPrinted("code=4202", trigger);
        // 4202 is sent directly; 4201, stored while uploads were refused, arrives on a later pass.
        awaitPrinted("code=4201", trigger);
        await(() -> !stored.exists(), "sent, not stored", trigger);
    }

    @Test
    public void delayedRequestUploadsStatusOnceDue() throws Exception {
        // The collector adds a field that the status upload must carry.
        SdkEntry.StatusCollector collector = status -> status.putString("probe_status_s", "alive");
        EventTracker.getInstance().addStatusCollector(collector);
        try {
            AlexDispatcher alex = EventTracker.getInstance().getSessionCounter();
            alex.sendDelayedRequest(0);
            awaitPrinted("probe_status_s = \"alive\"", null);
            // kc5 counts the reports, so a first report must leave it at 1.
            await(() -> PrefsStore.getPrefs().getInt("kc5", 0) == 1, "report counted", null);
            long reported = PrefsStore.getPrefs().getLong("kc4", 0);

            // Just reported: ReportRule's checker holds the next one back.
            alex.sendDelayedRequest(0);
            // Six seconds of clock, followed by idling the handler's looper, lets the second
            // request run; kc4 must be unchanged.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            shadowOf(alex.handler.getLooper()).idle();
            assertEquals(reported, PrefsStore.getPrefs().getLong("kc4", 0));
        } finally {
            // The tracker is a shared singleton, so the collector is removed even if the test
            // fails.
            EventTracker.getInstance().statusCollectors.remove(collector);
        }
    }
}
