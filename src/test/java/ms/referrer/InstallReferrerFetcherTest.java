/*
 * Checks InstallReferrerFetcher against the install referrer client, whose next answer each test
 * writes to the client's INPUT_FILE in the app's files directory. Events are read back from the
 * EventTracker dispatcher's queue, decoded, and reduced to their response code, referrer and diff
 * fields. The first test shows that five fetches over two answers queue three events, keep the
 * first referrer cached and send one referrer_api_bn broadcast. The second shows that without the
 * bind permission nothing is cached, and that response code 3 reports RF_NA for both fields and
 * caches nothing.
 */
package ms.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.android.installreferrer.api.InstallReferrerClient;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.analytics.EventTracker;
import com.sylatec.library.SylaTecInitProvider;
import ms.app.AppContext;
import ms.codec.PayloadCodec;
import ms.common.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerFetcherTest {

    private static final String PERMISSION = "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so since marks this test's start and keeps events
     * queued by earlier tests out of reported.
     */
    private final long since = System.currentTimeMillis();

    @Before
    public void setUp() {
        AppContext.init(app);
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.dalnonia.zyl.sylatecinitprovider");
    }

    private void answer(String input) throws Exception {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), InstallReferrerClient.INPUT_FILE))) {
            out.write(input);
        }
    }

    /** The referrer events that reached the tracker's queue since the test began, as "code referrer diff". */
    private List<String> reported(int expected) throws Exception {
        List<String> found = new ArrayList<>();
        // Polls every 50 ms for up to 5 s, rebuilding the list from scratch on each pass, until
        // expected events are found; if fewer arrive in time, it returns what it has.
        for (long end = System.currentTimeMillis() + 5000; found.size() < expected && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            found.clear();
            // Iterates over a copy of the queue, so the loop never walks the live queue while
            // events are added to it.
            for (AppEvent event : new ArrayList<>(EventTracker.getInstance().getDispatcher().eventQueue)) {
                if (event.getEventTime() >= since && "Referrer".equals(event.getModuleName())) {
                    // The stored value is Base64 without line wraps over a PayloadCodec encoding
                    // of UTF-8 JSON, so the decoding steps run in the reverse order.
                    JSONObject value = new JSONObject(new String(
                        PayloadCodec.decode(Base64.decode(event.getEventValue(), Base64.NO_WRAP)), "UTF-8"));
                    found.add(value.getInt("response_code_i") + " " + value.getString("referrer_s") + " "
                        + value.getString("diff_s"));
                }
            }
        }
        // Sorting makes the comparison independent of the order in which the events were queued.
        Collections.sort(found);
        return found;
    }

    @Test
    public void reportsNewRepeatedAndChangedReferrer() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        answer("referrer=a\nclickTime=5\ninstallTime=7\n");
        for (int i = 0; i < 3; i++) {
            InstallReferrerFetcher.start(app);
        }
        answer("referrer=b\n");
        InstallReferrerFetcher.start(app);
        InstallReferrerFetcher.start(app);
        assertEquals(List.of("0 a same_nw", "0 a same_rl", "0 b diff_rf&a"), reported(3));
        // Waits longer to see that no fourth event arrives late.
        Thread.sleep(200);
        assertEquals(3, reported(3).size());
        assertEquals("a", PrefStore.getCachedReferrer().referrer);
        long sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent += "referrer_api_bn".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    @Test
    public void failureReportsNoReferrerAndNoPermissionConnectsNothing() throws Exception {
        answer("referrer=a\n");
        InstallReferrerFetcher.start(app);
        assertFalse(PrefStore.hasCachedReferrer());
        shadowOf(app).grantPermissions(PERMISSION);
        answer("responseCode=3\nreferrer=a\n");
        InstallReferrerFetcher.start(app);
        assertEquals(List.of("3 RF_NA RF_NA"), reported(1));
        assertFalse(PrefStore.hasCachedReferrer());
    }
}
