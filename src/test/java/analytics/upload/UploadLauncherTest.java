/*
 * Checks that UploadLauncher.start reports failure to its callback when the server's answer does
 * not accept the batch. A loopback mock server answers two uploads in queue order: first with JSON
 * holding code 0 but the token "other", then with a plain-text body. The config's server_url
 * points the launcher at that server.
 */
package analytics.upload;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.app.AppContext;
import ms.stats.ConfigWrapper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A status upload counts as accepted only if the answer is code 0 for this batch's token. */
@RunWith(RobolectricTestRunner.class)
public class UploadLauncherTest {

    @Test
    public void answerForAnotherBatchOrNotJsonFails() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"token\":\"other\"}"));
        server.enqueue(new MockResponse().setBody("accepted"));
        ConfigWrapper config = new ConfigWrapper("{\"server_url\":\"" + server.url("/v4/e") + "\"}");
        Bundle status = new Bundle();
        status.putString("probe_s", "x");
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(2);
        for (int i = 0; i < 2; i++) {
            UploadLauncher.start(status, config, codes::add);
            // The wrong token must yield -3 and the non-JSON body -1; poll waits up to ten seconds
            // instead of assuming the callback ran before start returned.
            assertEquals(Integer.valueOf(i == 0 ? -3 : -1), codes.poll(10, TimeUnit.SECONDS));
        }
        assertEquals("POST", server.takeRequest().getMethod());
        server.shutdown();
    }
}
