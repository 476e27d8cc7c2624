package app.netrequest;

import android.content.Context;

import java.io.IOException;

import app.net.HeaderInjector;
import app.net.HttpTask;
import app.net.RequestTracker;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request that {@link HttpTask} sends; HttpTask also adds it to its client as an interceptor.
 * <p>
 * A subclass must implement {@link #buildUrl()} (the full URL, built again for each send).
 * It overrides, as it needs: {@link #applyBody(Request.Builder)} to set the method and body (the
 * default sends a GET), {@link #prepareBody()} to build the body before the request is made,
 * {@link #reset()} to drop it once applied, {@link #getDescription()} for the User-Agent suffix,
 * {@link #getTag()} for the tracker, and {@link #intercept(Chain)} to see the call on the wire.
 * HttpTask calls, per send: prepareBody, buildUrl, getDescription, applyBody, reset,
 * attachToRequest (adds the common headers), isBusy.
 */
public abstract class RequestContract implements Interceptor {
    protected RequestTracker session;

    public abstract HttpUrl buildUrl();

    public String getTag() {
        return getClass().getSimpleName();
    }

    /** Appended to the User-Agent as "_" + description; null appends nothing. */
    public String getDescription() {
        return null;
    }

    public void prepareBody() throws IOException {
    }

    public void applyBody(Request.Builder builder) throws IOException {
        builder.get();
    }

    public void reset() {
    }

    public void attachToRequest(Context context, Request.Builder builder) {
        HeaderInjector.addHeaders(context, builder);
    }

    /** True while this request's send has begun and not finished. */
    public boolean isBusy() {
        return session != null && session.isStarted() && !session.isFinished();
    }

    /** HttpTask hands itself over; no request needs it. */
    public void setListener(HttpTask<?> listener) {
    }

    public void setSession(RequestTracker session) {
        this.session = session;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
