package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.netrequest.RequestContract;
import ms.app.AppContext;
import ms.network.NetworkConfig;
import ms.response.ResponseHandler;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/** HttpTask against MockWebServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    /**
     * Keyed by each task's tracker, so every task's completions are counted apart.
     */
    static final Map<RequestTracker, Integer> done = new ConcurrentHashMap<>();
    /**
     * merge stores 1 on the first completion and adds 1 on each later one.
     */
    static final CompletionListener COUNTER = session -> done.merge(session, 1, Integer::sum);
    MockWebServer server = new MockWebServer();

    static class Get extends RequestContract {
        final HttpUrl url;

        Get(HttpUrl url) {
            this.url = url;
        }

        @Override
        public HttpUrl buildUrl() {
            return url;
        }

        @Override
        public String getDescription() {
            return "desc";
        }
    }

    static class Text implements ResponseHandler<String> {
        @Override
        public void init(RequestContract spec) {
        }

        @Override
        public Result<String> handleResponse(Response response) throws IOException {
            // Reads the whole body as the value; init ignores the spec.
            return new Result<>(response.body().string());
        }
    }

    @Before
    public void setUp() throws IOException {
        AppContext.init(RuntimeEnvironment.getApplication());
        HttpTask.addListener(COUNTER);
        // Port 0 picks a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws IOException {
        // Cleared so forced HTTP from one test does not reach the next.
        System.clearProperty(NetworkConfig.HTTP_FORCED_PROPERTY);
        server.shutdown();
    }

    HttpTask<String> task(String url) {
        return new HttpTask<>(RuntimeEnvironment.getApplication(), new Get(HttpUrl.get(url)), new Text());
    }

    Result<String> run(HttpTask<String> task) {
        Result<String> result = task.execute();
        // Exactly one completion per execute, whether it succeeded or failed.
        assertEquals(Integer.valueOf(1), done.get(task.tracker));
        return result;
    }

    @Test
    public void executeResultsAndListeners() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        server.enqueue(new MockResponse().setBody("none"));
        Result<String> ok = run(task(server.url("/a").toString()));
        // A code of 0 means success; statusCode keeps the HTTP status.
        assertEquals(0, ok.code);
        assertEquals("ok", ok.value);
        assertEquals(200, ok.statusCode);
        HttpTask<String> missing = task(server.url("/b").toString());
        // Emptying the pool first makes the idle count below reflect only this request.
        missing.client.connectionPool().evictAll();
        Result<String> notFound = run(missing);
        // A non-2xx status gives code -2.
        assertEquals(-2, notFound.code);
        assertEquals(404, notFound.statusCode);
        // the error response was closed: its connection went back to the pool
        assertEquals(1, missing.client.connectionPool().idleConnectionCount());
        // a handler that gives no result fails the request
        Result<String> none = run(new HttpTask<>(RuntimeEnvironment.getApplication(), new Get(server.url("/n")), new Text() {
            @Override
            public Result<String> handleResponse(Response response) {
                return null;
            }
        }));
        // A null result from the handler gives code 999.
        assertEquals(999, none.code);

        HttpTask<String> cancelled = task(server.url("/c").toString());
        // Cancelled before execute: code -1 with a CanceledException, and the server count stays
        // 3, so no request was sent.
        cancelled.cancelled = true;
        Result<String> canceled = run(cancelled);
        assertEquals(-1, canceled.code);
        assertTrue(canceled.error instanceof CanceledException);
        assertEquals(3, server.getRequestCount());

        String url = server.url("/d").toString();
        // With the server down, the saved URL refuses connections; this error also gives code -1.
        server.shutdown();
        Result<String> refused = run(task(url));
        assertEquals(-1, refused.code);
        assertTrue(String.valueOf(refused.error), refused.error instanceof ConnectException);
    }

    @Test
    public void enqueueDeliversOnCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("fine"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // The body is cut off mid-response, so reading it fails and onError gets an IOException.
        server.enqueue(new MockResponse().setBody("cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody("again"));
        // the last task's first attempt fails before it reaches the server, and is tried once more
        AtomicInteger attempts = new AtomicInteger();
        // Throws on the first call only; attempts ends at 2, showing exactly one extra try.
        ClientConfigurer failFirst = builder -> builder.addInterceptor(chain -> {
            if (attempts.getAndIncrement() == 0) {
                throw new IOException("first attempt");
            }
            return chain.proceed(chain.request());
        });
        Object[] got = new Object[4];
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            int slot = i;
            HttpUrl url = server.url("/e");
            HttpTask<String> task = i < 3 ? task(url.toString())
                    : new HttpTask<>(RuntimeEnvironment.getApplication(), new Get(url), new Text(), true, failFirst);
            task.enqueue(new ResponseCallback<String>() {
                @Override
                public void onError(Exception e) {
                    got[slot] = e;
                    latch.countDown();
                }

                @Override
                public void onSuccess(Result<String> result) {
                    got[slot] = result.value;
                    latch.countDown();
                }
            });
            // Waiting for each callback before starting the next task keeps the queued responses
            // matched to tasks in order.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
        assertEquals("fine", got[0]);
        // A 500 status reaches onError as an HttpStatusException.
        assertTrue(got[1] instanceof HttpStatusException);
        assertTrue(String.valueOf(got[2]), got[2] instanceof IOException);
        assertEquals("again", got[3]);
        assertEquals(2, attempts.get());
    }

    @Test
    public void forcedHttpUserAgentHeadersAndDns() throws Exception {
        System.setProperty(NetworkConfig.HTTP_FORCED_PROPERTY, "true");
        server.enqueue(new MockResponse().setBody("plain"));
        // With the property set, an https URL is still answered by the plain mock server.
        HttpTask<String> task = task("https://127.0.0.1:" + server.getPort() + "/f");
        assertEquals("plain", run(task).value);
        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        assertEquals("/f", request.getPath());
        // The User-Agent ends with an underscore and the request's description.
        assertTrue(request.getHeader("User-Agent").endsWith("_desc"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.getHeader("X-App-Package"));

        InetAddress local = InetAddress.getByName("127.0.0.1");
        InetAddress other = InetAddress.getByName("127.0.0.2");
        task.tracker.getDnsOverrides().put("127.0.0.1", Arrays.asList(other));
        List<InetAddress> merged = task.client.dns().lookup("127.0.0.1");
        assertEquals(Arrays.asList(other, local), merged);
    }
}
