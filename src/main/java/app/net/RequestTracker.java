/*
 * begin resets the clock and timeline, mark appends steps relative to it, finish stops the clock,
 * and getStats packs the fields into a Bundle whose key suffixes give the value type. Only the
 * timing methods are synchronized; the setters and getStats read and write without the lock. Times
 * come from elapsedRealtime, so wall-clock changes do not affect durations.
 */
package app.net;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * What one HttpTask send did: its steps with their times, sizes, addresses, result and error.
 * getDnsOverrides is the live map (host to addresses) that the task's resolver puts first.
 */
public class RequestTracker {
    /**
     * Final and returned as is by getDnsOverrides, so entries added by a caller are what the
     * resolver sees.
     */
    public final Map<String, List<InetAddress>> dnsOverrides = new HashMap<>();
    public final StringBuilder timeline = new StringBuilder();
    public long startTime;
    public long endTime;
    public boolean finished;
    public String tag;
    public String url;
    public String userAgent;
    public String result;
    public Throwable error;
    /**
     * -1 means not known; responseLength and dnsTime use the same rule.
     */
    public long requestLength = -1;
    public long responseLength = -1;
    public int statusCode;
    public String protocol;
    public long dnsTime = -1;
    public List<InetAddress> addresses = new ArrayList<>();

    public RequestTracker(Context context) {
    }

    public synchronized void begin() {
        startTime = SystemClock.elapsedRealtime();
        // Clearing the end state lets a reused tracker report a new run.
        endTime = 0;
        finished = false;
        timeline.setLength(0);
    }

    public synchronized boolean isStarted() {
        // A startTime of 0 means begin was never called.
        return startTime != 0;
    }

    /** Adds a step and the milliseconds since begin to the timeline. */
    public synchronized void mark(String step) {
        if (timeline.length() > 0) {
            timeline.append(',');
        }
        // Begin at 1000 ms, then mark("dns") at 1042 and mark("connect") at 1100, gives
        // "dns:42,connect:100".
        timeline.append(step).append(':').append(SystemClock.elapsedRealtime() - startTime);
    }

    public synchronized void finish() {
        endTime = SystemClock.elapsedRealtime();
        finished = true;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setRequestLength(long length) {
        requestLength = length;
    }

    public void setResponseLength(long length) {
        responseLength = length;
    }

    public void setResponse(Response response) {
        statusCode = response.code();
        // The protocol's text form, such as "http/1.1" or "h2".
        protocol = response.protocol().toString();
    }

    public Bundle getStats() {
        Bundle stats = new Bundle();
        stats.putString("tag_s", tag);
        stats.putString("url_s", url);
        stats.putString("user_agent_s", userAgent);
        stats.putInt("status_code_i", statusCode);
        stats.putString("protocol_s", protocol);
        stats.putLong("request_length_l", requestLength);
        stats.putLong("response_length_l", responseLength);
        stats.putLong("dns_time_l", dnsTime);
        stats.putString("addresses_s", addresses.toString());
        // Before finish this is the time so far: started at 1000 and read at 1800 gives 800.
        stats.putLong("duration_l", (finished ? endTime : SystemClock.elapsedRealtime()) - startTime);
        // The result and error keys are present only when set, so readers must allow them to be
        // missing.
        if (result != null) {
            stats.putString("result_s", result);
        }
        if (error != null) {
            stats.putString("error_s", error.toString());
        }
        return stats;
    }

    public synchronized String getTimeline() {
        return timeline.toString();
    }

    public Map<String, List<InetAddress>> getDnsOverrides() {
        return dnsOverrides;
    }

    public void setDnsTime(long time) {
        dnsTime = time;
    }

    public void setAddresses(List<InetAddress> addresses) {
        this.addresses = addresses;
    }
}
