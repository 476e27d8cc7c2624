/*
 * Checks that rows inserted into the downloads provider are fetched from the base class's mock
 * server. It covers one thread for the small file, three ranges for the big one, bounded
 * redirects, Retry-After waits, retries up to maxRetries, and pause and resume. Results are read
 * back from the provider row, the saved file, the server's request log and the logged events.
 */
package app.download2;

import static org.junit.Assert.*;

import android.content.ContentValues;

import java.util.Arrays;

import org.junit.Test;

/** A row inserted in the downloads provider downloads through DownloadService and DownloadInfo. */
public class DownloadProviderTest extends DownloadTestBase {

    @Test public void downloadsSmallFileAsOneThreadAndBigFileAsRanges() throws Exception {
        long small = insert("/small.bin", 0);
        ContentValues v = awaitStatus(small, 200);
        assertArrayEquals(SMALL, file(v));
        assertEquals(100_000L, (long) v.getAsLong("total_bytes"));
        // threads_msg holds one ';'-separated plan per thread, and the small file gets one.
        assertEquals(1, v.getAsString("threads_msg").split(";").length);
        assertEquals(Arrays.asList("start", "running", "end"), actions(small));
        // A stored count with no thread plan restarts as one thread from byte 0, counted once.
        ContentValues part = new ContentValues();
        part.put("current_bytes", 50_000L);
        assertEquals(100_000L, (long) awaitStatus(insert("/small.bin", 0, part), 200).getAsLong("current_bytes"));

        long big = insert("/big.bin", 0);
        // The 6,000,000-byte file splits into three 2,000,000-byte ranges. The server's delayed
        // body lets the row show status 192 with its three plans before the download ends.
        v = await(big, r -> r.getAsString("threads_msg").split(";").length == 3);
        assertEquals(192, (int) v.getAsInteger("status"));
        assertArrayEquals(BIG, file(awaitStatus(big, 200)));
        assertTrue(requests.containsAll(Arrays.asList("GET /big.bin bytes=0-1999999",
                "GET /big.bin bytes=2000000-3999999", "GET /big.bin bytes=4000000-6000000")));
    }

    @Test public void probeFollowsAtMostSevenRedirectsAndEndsOnErrors() throws Exception {
        SettingsProvider.getInstance(ctx).settings.maxRetries = 2;
        // /r/6 takes six 302s to reach /r/0 and succeeds; /r/7 needs seven and ends as 497.
        assertArrayEquals(SMALL, file(awaitStatus(insert("/r/6", 0), 200)));
        long tooMany = insert("/r/7", 0), missing = insert("/e404", 0);
        assertEquals("Too many redirects", awaitStatus(tooMany, 497).getAsString("errorMsg"));
        assertEquals(2, (int) awaitStatus(missing, 404).getAsInteger("numfailed"));

        long busy = insert("/busy.bin", 0);
        // /busy answers GET with 503 and Retry-After 1, so the row waits as 194 with one failure
        // and method 1000. Its remaining delay lies in (0, 1000] ms until it ends as 496.
        ContentValues v = awaitStatus(busy, 194);
        assertEquals(1000L, (long) v.getAsLong("method"));
        assertEquals(1, (int) v.getAsInteger("numfailed"));
        DownloadInfo info = service.downloads.get(busy);
        long delay = info.getRemainingDelay(System.currentTimeMillis());
        assertTrue("" + delay, delay > 0 && delay <= 1000);
        awaitStatus(busy, 496);
    }

    @Test public void serverErrorsRetryUpToMaxRetriesThenFail() throws Exception {
        ContentValues v = new ContentValues();
        v.put("numfailed", 97);
        long err = insert("/e500", 0, v);
        // Starting from 97 failures, three 500 answers reach the base's maxRetries of 100, and the
        // download fails.
        assertEquals(100, (int) awaitStatus(err, 500).getAsInteger("numfailed"));
        assertEquals(3, requests.size());
        assertEquals(Arrays.asList("start", "error", "error", "fail"), actions(err));
        assertTrue(events.stream().anyMatch(b -> ("" + err).equals(b.getString("id_s"))
                && "500".equals(b.getString("result_code_s")) && "fail".equals(b.getString("action_s"))));
    }

    @Test public void pauseStopsAndStartResumesFromBytesOnDisk() throws Exception {
        slow = true;
        long id = insert("/big.bin", 0);
        await(id, r -> r.getAsLong("current_bytes") > 200_000);
        ContentValues c = new ContentValues();
        c.put("control", 1);
        update(id, c);
        ContentValues paused = awaitStatus(id, 193);
        DownloadInfo info = service.downloads.get(id);
        // Waits until every thread plan, not only the row, is 193.
        await(id, r -> info.threadInfos.stream().allMatch(t -> t.status == 193));
        assertTrue(paused.getAsLong("current_bytes") < BIG.length);
        assertEquals(Arrays.asList("start", "running", "pause"), actions(id));
        slow = false;
        requests.clear();
        c.put("control", 0);
        c.put("status", 190);
        // Control 0 with status 190 resumes; the three new range requests must all come from the
        // paused plans.
        update(id, c);
        assertArrayEquals(BIG, file(awaitStatus(id, 200)));
        assertEquals(3, requests.size());
        for (String plan : paused.getAsString("threads_msg").split(";")) {
            long[] t = Arrays.stream(plan.split(",")).mapToLong(Long::parseLong).toArray();
            // Each plan's fields 1 to 3 are read as start, end and bytes done, and its resumed GET
            // must start at or after start + done and before end. For example, start 2,000,000
            // with 300,000 done must resume at 2,300,000 or later.
            String get = requests.stream().filter(r -> r.endsWith("-" + t[2])).findFirst().get();
            long from = Long.parseLong(get.replaceAll(".*=(\\d+)-.*", "$1"));
            assertTrue(get + " " + plan, t[3] > 0 && from >= t[1] + t[3] && from < t[2]);
        }
    }
}
