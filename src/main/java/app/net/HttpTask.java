/*
 * Runs one RequestContract over OkHttp, either blocking through execute or asynchronously through
 * enqueue and the inner AsyncCall. Each task's client comes from a lazily built static shared
 * client, with the spec added as an interceptor and a DnsResolver that writes lookup data into the
 * task's RequestTracker. Both paths build the request, check the cancel flag between steps, and
 * hand the response to handleResponse, which parses it with the ResponseHandler. handleResponse
 * closes the response and finishes the tracker. finishRequest acts only the first time for a given
 * tracker, storing the result and notifying the static listener list that every task shares.
 */
package app.net;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ms.network.DnsMerger;
import ms.network.NetworkConfig;
import app.netrequest.RequestContract;
import ms.response.ResponseHandler;
import ms.stats.NetworkStatsLogger;
import ms.stats.UserAgents;
import ms.util.NetworkUtil;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpTask<T> {
    /**
     * Built by the first constructor call and then reused; every task client is derived from it
     * with newBuilder, so all tasks share its connection pool and timeouts.
     */
    public static OkHttpClient sharedClient;
    public final Context context;
    public ResponseHandler<T> callback;
    public OkHttpClient client;
    public HttpTask<T>.AsyncCall currentTask;
    public RequestContract spec;
    public boolean retryOnFail;
    /**
     * Read only by ensureNotCancelled, which turns true into a CanceledException at the next
     * checkpoint.
     */
    public boolean cancelled;
    public RequestTracker tracker;
    /**
     * AsyncCall checks this for null before calling onStart ahead of a retry.
     */
    public MetricSink metrics;
    /**
     * Static, so a listener added through addListener hears about every task's completion; each
     * access locks the list itself.
     */
    public static final List<CompletionListener> listeners = new ArrayList<>();


    public HttpTask(Context context, RequestContract spec, ResponseHandler<T> listener) {
        this(context, spec, listener, false, null);
    }

    /**
     * Order matters: the handler, spec and tracker are wired to each other before the client is
     * built, because buildClient puts the spec in the client as an interceptor and the tracker in
     * the DNS resolver.
     */
    public HttpTask(Context context, RequestContract spec, ResponseHandler<T> listener, boolean retryOnFail, ClientConfigurer configurer) {
        this.context = context;
        this.retryOnFail = retryOnFail;
        callback = listener;
        this.spec = spec;
        tracker = new RequestTracker(context);
        listener.init(spec);
        spec.setListener(this);
        spec.setSession(tracker);
        tracker.setTag(spec.getTag());
        if (sharedClient == null) {
            // The timeouts set here (10 s connect, 20 s write, 30 s read) and the redirect and
            // retry settings carry over to every client derived later.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).followRedirects(true).retryOnConnectionFailure(true);
            try {
                sharedClient = builder.build();
            } catch (AssertionError e) {
                builder.connectionSpecs(Collections.unmodifiableList(Collections.singletonList(ConnectionSpec.CLEARTEXT)));
                sharedClient = builder.build();
            }
        }
        client = buildClient(this.spec, tracker, configurer);
        // Passes each new client's SSL socket factory to NetworkConfig.
        NetworkConfig.setSslSocketFactory(client.sslSocketFactory());
    }

    /**
     * Static bridges that AsyncCall uses to reach the enclosing task's request builder, cancel
     * check, spec and tracker.
     */
    public static Request buildRequestFor(HttpTask task, RequestContract spec) throws IOException {
        return task.buildRequest(spec);
    }

    public static void checkCancelled(HttpTask task) throws CanceledException {
        task.ensureNotCancelled();
    }

    public static RequestContract getSpec(HttpTask task) {
        return task.spec;
    }

    public static RequestTracker getTracker(HttpTask task) {
        return task.tracker;
    }

    /**
     * Requires sharedClient, which the constructor sets up first; a null configurer is skipped,
     * otherwise it may change anything on the builder after the interceptor and DNS are added.
     */
    public static OkHttpClient buildClient(RequestContract spec, RequestTracker tracker, ClientConfigurer configurer) {
        OkHttpClient.Builder builder = sharedClient.newBuilder().addInterceptor(spec).dns(new DnsResolver(tracker));
        if (configurer != null) {
            configurer.configure(builder);
        }
        return builder.build();
    }

    /**
     * Acts only once per tracker: later calls see isFinished and neither record again nor notify
     * again. The result is stored as code_statusCode, so code -2 with status 404 becomes "-2_404".
     * Listeners run while the list lock is held.
     */
    public static void finishRequest(RequestTracker session, Result result) {
        if (!session.isFinished()) {
            session.finish();
            session.setResult(result.code + "_" + result.statusCode);
            synchronized (listeners) {
                for (CompletionListener listener : listeners) {
                    listener.onDone(session);
                }
            }
        }
    }

    /**
     * Any status of 400 or more counts as a failure.
     */
    public static boolean isErrorCode(int code) {
        if (code >= 400) {
            return true;
        } else {
            return false;
        }
    }

    public MetricSink getMetrics() {
        return metrics;
    }

    /**
     * Null and already registered listeners are ignored, so each listener is told at most once for
     * each finished request.
     */
    public static void addListener(CompletionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Blocking path that must run off the main thread. The tracker gets numbered checkpoints so a
     * failure can be placed, and cancellation is checked before building, after building and
     * before parsing.
     */
    @WorkerThread
    public Result<T> execute() {
        tracker.begin();
        Result result = null;
        tracker.mark("0");
        Response response = null;
        boolean continueRequest = retryOnFail;
        try {
            tracker.mark("1");
            ensureNotCancelled();
            tracker.mark("2");
            spec.prepareBody();
            tracker.mark("3");
            Request request = buildRequest(spec);
            tracker.mark("4");
            ensureNotCancelled();
            tracker.mark("5");
            response = client.newCall(request).execute();
            tracker.mark("6");
            if (response != null) {
                int responseCode = response.code();
                // Error statuses are handled here before handleResponse, so the ResponseHandler
                // never parses them; a 503 becomes code -2 with status 503.
                if (isErrorCode(responseCode)) {
                    result = new Result<>(-2, responseCode);
                    reportFailure(spec, response, response.request(), tracker, null);
                    response.close();
                    finishRequest(tracker, result);
                    return result;
                }
            }
            ensureNotCancelled();
            result = handleResponse(null, response);
        } catch (Exception e) {
            // Any exception, including cancellation, becomes code -1 with the response's status if
            // one arrived and 0 if none did.
            result = new Result(-1, response != null ? response.code() : 0, e);
            tracker.setError(e);
            reportFailure(spec, response, response != null ? response.request() : null, tracker, e);
            if (response != null) {
                response.close();
            }
        }
        // Success already finished the tracker inside handleResponse; any non-zero code is
        // finished here, and finishRequest ignores a repeat.
        if (result.code != 0) {
            finishRequest(tracker, result);
        }
        return result;
    }

    /**
     * The user agent is the app's agent plus "_" and the spec's description when there is one, so
     * "UA" with description "feed" gives "UA_feed". The default User-Agent header is removed first
     * so only this value is sent. FORCE_NETWORK stops any cache from answering.
     */
    public final Request buildRequest(RequestContract spec) throws IOException {
        HttpUrl url = applyHttpOverride(spec.buildUrl());
        tracker.setUrl(url.toString());
        String agent = UserAgents.getUserAgent(getContext());
        String tag = spec.getDescription();
        if (tag != null) {
            agent = agent + "_" + tag;
        }
        tracker.setUserAgent(agent);
        Request.Builder builder = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).removeHeader("User-Agent").addHeader("User-Agent", agent);
        spec.applyBody(builder);
        spec.reset();
        spec.attachToRequest(context, builder);
        spec.isBusy();
        return builder.build();
    }

    /**
     * When NetworkConfig forces plain HTTP, an https URL is rebuilt with the http scheme and the
     * same host and path; http URLs pass through unchanged.
     */
    public final HttpUrl applyHttpOverride(HttpUrl url) {
        boolean overrideHttp = NetworkConfig.isHttpForced();
        if (url.isHttps() && overrideHttp) {
            url = url.newBuilder().scheme("http").build();
        }
        return url;
    }

    /**
     * Asynchronous path: starts the tracker clock and gives the work to a new AsyncCall, which
     * replaces any earlier one in currentTask; the outcome reaches the given listener.
     */
    public void enqueue(ResponseCallback<T> listener) {
        tracker.begin();
        currentTask = new AsyncCall(context, spec, metrics, client, listener, retryOnFail);
        currentTask.start();
    }

    public final void ensureNotCancelled() throws CanceledException {
        if (cancelled) {
            throw new CanceledException();
        }
    }

    public static void reportFailure(RequestContract spec, Response response, Request request, RequestTracker session, Exception error) {
    }

    /**
     * OkHttp callback for one enqueued request: start builds and enqueues the call, onFailure may
     * run start once more, and onResponse passes the response to the outer handleResponse.
     */
    public class AsyncCall implements Callback {
        public Call call;
        public ResponseCallback<T> listener;
        public OkHttpClient httpClient;
        public RequestContract spec;
        public Context appContext;
        public MetricSink metrics;
        public boolean retryEnabled;
        /**
         * Number of retries made; onFailure allows another only while this is 0, so there are at
         * most two tries.
         */
        public int attempts;

        public AsyncCall(Context context, RequestContract spec, MetricSink metrics, OkHttpClient client, ResponseCallback<T> listener, boolean retryOnFail) {
            this.listener = listener;
            this.httpClient = client;
            this.retryEnabled = retryOnFail;
            this.appContext = context;
            this.spec = spec;
            this.metrics = metrics;
        }

        /**
         * Repeats the blocking path's build steps and also records the request body length. An
         * exception while building is wrapped in IOException and sent through onFailure, so the
         * retry rules apply to it as well.
         */
        public void start() {
            getTracker(HttpTask.this).mark("");
            try {
                HttpTask.checkCancelled(HttpTask.this);
                getTracker(HttpTask.this).mark("");
                getSpec(HttpTask.this).prepareBody();
                getTracker(HttpTask.this).mark("");
                Request request = buildRequestFor(HttpTask.this, spec);
                getTracker(HttpTask.this).mark("");
                RequestBody body = request.body();
                getTracker(HttpTask.this).mark("");
                if (body != null) {
                    // contentLength is -1 when the length is unknown, so only positive lengths are
                    // recorded.
                    long len = body.contentLength();
                    if (len > 0) {
                        getTracker(HttpTask.this).setRequestLength(len);
                    }
                }
                getTracker(HttpTask.this).mark("");
                HttpTask.checkCancelled(HttpTask.this);
                getTracker(HttpTask.this).mark("");
                call = httpClient.newCall(request);
                getTracker(HttpTask.this).mark("");
                call.enqueue(this);
                getTracker(HttpTask.this).mark("");
            } catch (Exception ex) {
                getTracker(HttpTask.this).mark("");
                onFailure(null, new IOException(ex));
            }
        }

        @Override
        public void onFailure(Call call, IOException exception) {
            getTracker(HttpTask.this).mark("");
            // Gives up when retry is off, a retry has already been made, no network is reported,
            // or the task was cancelled. Otherwise it counts the attempt, tells metrics and starts
            // again with a newly built request.
            if (!retryEnabled || attempts >= 1 || !NetworkUtil.isNetworkAvailable(appContext) || (exception instanceof CanceledException)) {
                if (listener != null) {
                    listener.onError(exception);
                }
                getTracker(HttpTask.this).setError(exception);
                // The listener has already been told; a tracker that is already finished skips
                // completion and reporting, so completion listeners are not notified twice.
                if (getTracker(HttpTask.this).isFinished()) {
                    return;
                }
                // Code -1 with status -1 means the request failed with no usable HTTP status.
                completeRequest(getTracker(HttpTask.this), new Result(-1, -1, exception));
                reportFailure(getSpec(HttpTask.this), null, call != null ? call.request() : null, getTracker(HttpTask.this), exception);
                return;
            }
            attempts++;
            if (metrics != null) {
                metrics.onStart();
            }
            start();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            getTracker(HttpTask.this).mark("");
            try {
                // handleResponse reports both success and HTTP errors to the listener itself. Only
                // an IOException thrown inside it, cancellation included, closes the response and
                // goes to onFailure.
                HttpTask.this.handleResponse(listener, response);
            } catch (IOException ex) {
                getTracker(HttpTask.this).mark("asre");
                response.close();
                onFailure(call, ex);
            }
        }
    }

    /**
     * Shared by both paths: execute passes a null listener. Records the body length and the
     * response on the tracker and logs stats. A status of 400 or more gives a -2 result; otherwise
     * the ResponseHandler parses the body. The response is then closed and the tracker finished,
     * unless a cancel check throws first.
     */
    public Result<T> handleResponse(ResponseCallback<T> listener, Response response) throws IOException {
        Result<T> result;
        ensureNotCancelled();
        ResponseBody body = response.body();
        if (body != null) {
            long contentLength = body.contentLength();
            // Recorded even when OkHttp reports -1 for an unknown length.
            tracker.setResponseLength(contentLength);
        }
        ensureNotCancelled();
        tracker.setResponse(response);
        // The logged URL is built again from the spec, so it is the spec's URL, not the one after
        // the http override.
        NetworkStatsLogger.log(context, spec.buildUrl().toString(), tracker.getStats(), tracker.getTimeline());
        int code = response.code();
        if (isErrorCode(code)) {
            result = new Result<>(-2, code);
            if (listener != null) {
                listener.onError(new HttpStatusException("Response code is " + code));
            }
            reportFailure(spec, response, response.request(), tracker, new HttpStatusException("Response code is " + code));
        } else {
            ensureNotCancelled();
            // Parsing happens only after a last cancel check; the real HTTP code then replaces any
            // statusCode the handler set.
            result = callback.handleResponse(response);
            if (result != null) {
                result.statusCode = code;
            }
            // onSuccess is called whenever parsing returns, even when the result is null or has a
            // non-zero code.
            if (listener != null) {
                listener.onSuccess(result);
            }
            if (result == null || result.code != 0) {
                reportFailure(spec, response, response.request(), tracker, new IllegalStateException("" + (result != null ? result.code : 999)));
            }
            // a handler that gives no result fails the request with the code reported above
            if (result == null) {
                result = new Result<>(999, code);
            }
        }
        // A failure to close is ignored so it cannot replace the result already computed.
        try {
            response.close();
        } catch (Exception ignored) {
        }
        finishRequest(tracker, result);
        return result;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Same as finishRequest; AsyncCall calls it when retries stop.
     */
    public static void completeRequest(RequestTracker session, Result result) {
        finishRequest(session, result);
    }

    /**
     * Resolves a host through the system DNS and then lets DnsMerger combine that list with the
     * tracker's overrides. It records the elapsed lookup time and the final addresses on the
     * tracker.
     */
    public static class DnsResolver implements Dns {
        public final RequestTracker tracker;

        public DnsResolver(RequestTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                long start = SystemClock.elapsedRealtime();
                List<InetAddress> systemResult = Dns.SYSTEM.lookup(hostname);
                List<InetAddress> result = DnsMerger.merge(tracker.getDnsOverrides(), hostname, systemResult);
                tracker.setDnsTime(SystemClock.elapsedRealtime() - start);
                tracker.setAddresses(result);
                return result;
            } catch (Throwable error) {
                // Any Throwable, unchecked ones included, becomes UnknownHostException with the
                // same message, the only checked exception Dns.lookup declares.
                throw new UnknownHostException(error.getMessage());
            }
        }
    }
}
