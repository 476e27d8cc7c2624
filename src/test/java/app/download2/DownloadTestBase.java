/*
 * Shared set-up for the download tests: a loopback mock server serving seeded random payloads with
 * byte ranges, redirects, error codes and a busy path, plus fresh settings, the provider and a
 * created DownloadService. Every request is logged into requests, and every bundle logged through
 * the 'default' registry goes into events. The helpers below read both while polling provider rows
 * until a condition holds.
 */
package app.download2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.config.SdkEntry;
import ms.logging.Registry;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: a ranged file server, the provider, the service and the events given to ConfigStore. */
@RunWith(RobolectricTestRunner.class)
public abstract class DownloadTestBase {
    /**
     * Seeded, so both payloads are identical in every run and saved files can be compared byte for
     * byte.
     */
    static final byte[] SMALL = new byte[100_000], BIG = new byte[6_000_000];
    static { new Random(1).nextBytes(SMALL); new Random(2).nextBytes(BIG); }
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final List<Bundle> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read on the server's dispatcher thread, so a test can switch throttling while a download
     * runs.
     */
    volatile boolean slow;
    MockWebServer server = new MockWebServer();
    Context ctx;
    DownloadService service;

    @Before public void setUpDownloads() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath(), range = r.getHeader("Range");
                requests.add(r.getMethod() + " " + p + " " + range);
                // /r/N redirects to /r/N-1 down to /r/0, which falls through and serves the small
                // file; /eN answers status N.
                if (p.startsWith("/r/") && !p.equals("/r/0"))
                    return new MockResponse().setResponseCode(302).setHeader("Location", "/r/" + (Integer.parseInt(p.substring(3)) - 1));
                if (p.startsWith("/e")) return new MockResponse().setResponseCode(Integer.parseInt(p.substring(2)));
                if (p.startsWith("/busy") && r.getMethod().equals("GET"))
                    return new MockResponse().setResponseCode(503).setHeader("Retry-After", "1");
                byte[] data = p.startsWith("/big") ? BIG : SMALL;
                MockResponse m = new MockResponse().setHeader("Accept-Ranges", "bytes");
                // HEAD gets only the length and Accept-Ranges, with no body.
                if (r.getMethod().equals("HEAD")) return m.setHeader("Content-Length", data.length);
                int start = 0, end = data.length - 1;
                if (range != null) {
                    // Skips 'bytes=' and keeps an empty end through limit -1, so 'bytes=500-'
                    // serves up to the last byte; an end past the data is limited to it.
                    String[] se = range.substring(6).split("-", -1);
                    start = Integer.parseInt(se[0]);
                    if (!se[1].isEmpty()) end = Math.min(end, Integer.parseInt(se[1]));
                    m.setResponseCode(206);
                }
                // The range is inclusive: 'bytes=0-1999999' writes 2,000,000 bytes.
                m.setBody(new Buffer().write(data, start, end - start + 1));
                // the big body starts late, so that a test sees its running plan before it completes
                if (data == BIG) m.setBodyDelay(300, TimeUnit.MILLISECONDS);
                // Slow mode sends 16 KiB per 100 ms, so a 2,000,000-byte range takes about 12 s.
                return slow ? m.throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS) : m;
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        DownloadSettings s = new DownloadSettings();
        // maxRetries 100 is the limit the server-error test reaches from 97 failures.
        s.maxTasks = 3; s.threadCount = 9; s.readTimeoutSeconds = 10; s.connectTimeoutSeconds = 10; s.maxRetries = 100;
        SettingsProvider.getInstance(ctx).settings = s;
        DownloadConfig.defaultInterval = 0;
        // The queue is shared across tests; clearing its lists keeps earlier downloads out of this
        // one.
        DownloadQueue.getInstance().activeTasks.clear();
        DownloadQueue.getInstance().pendingTasks.clear();
        // Every bundle logged through the 'default' registry lands in events, which actions() and
        // the tests read.
        SdkEntry.managers.put("default", new Registry(null) {
            @Override public void log(int eventId, Bundle bundle) { events.add(bundle); }
        });
        Robolectric.setupContentProvider(DownloadProvider.class, "com.dalnonia.zyl.downloads");
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    @After public void tearDownDownloads() throws Exception {
        SdkEntry.managers.remove("default");
        server.shutdown();
    }

    Uri uri(long id) { return Uri.withAppendedPath(StatusChecks.getContentUri(ctx), "" + id); }

    long insert(String path, int visibility) { return insert(path, visibility, new ContentValues()); }

    long insert(String path, int visibility, ContentValues v) {
        v.put("uri", server.url(path).toString());
        v.put("visibility", visibility);
        v.put("title", "T" + path);
        v.put("description", "d");
        // The provider answers with the new row's URI, whose last segment is the id.
        return Long.parseLong(ctx.getContentResolver().insert(StatusChecks.getContentUri(ctx), v).getLastPathSegment());
    }

    void update(long id, ContentValues v) { ctx.getContentResolver().update(uri(id), v, null, null); }

    ContentValues row(long id) {
        Cursor c = ctx.getContentResolver().query(uri(id), null, null, null, null);
        ContentValues v = new ContentValues();
        c.moveToFirst();
        DatabaseUtils.cursorRowToContentValues(c, v);
        c.close();
        return v;
    }

    /**
     * Each round moves the main looper 10 ms of fake time so the service's posted work runs, then
     * rereads the row. After 20 s of real time it fails, showing the last row.
     */
    ContentValues await(long id, Predicate<ContentValues> p) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ContentValues v = row(id);
            if (p.test(v)) return v;
        }
        fail("timeout " + row(id));
        return null;
    }

    ContentValues awaitStatus(long id, int status) throws Exception { return await(id, r -> r.getAsInteger("status") == status); }

    byte[] file(ContentValues v) throws Exception { return Files.readAllBytes(new File(v.getAsString("_data")).toPath()); }

    List<String> actions(long id) {
        List<String> a = new ArrayList<>();
        for (Bundle b : new ArrayList<>(events))
            if (("" + id).equals(b.getString("id_s"))) a.add(b.getString("action_s", b.getString("result_info_s")));
        return a;
    }
}
