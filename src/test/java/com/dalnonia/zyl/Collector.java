/*
 * Starts the SDK through its init provider, then swaps the event tracker's app info for a copy
 * whose server_url points at a local MockWebServer that uses this object as its dispatcher. Each
 * upload is decoded into its events, and each event's value is decoded again into a fields object
 * before the event is stored. await polls those stored events while moving Robolectric's main
 * looper on. Construct it before logging events, and call close afterwards to shut the server and
 * restore the original app info.
 */
package com.dalnonia.zyl;

import com.sylatec.library.SylaTecInitProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.analytics.EventTracker;
import collector.CollectorServer;
import ms.app.AppContext;
import ms.stats.ConfigWrapper;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Test support: starts the SDK as Android does and reads back the events it uploads. */
public class Collector extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because dispatch adds events on the server's thread while await iterates over
     * them on the test thread.
     */
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /**
     * The app info found at construction, kept so close can put it back.
     */
    private final ConfigWrapper info;

    public Collector() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.dalnonia.zyl.sylatecinitprovider");
        server.setDispatcher(this);
        server.start();
        info = EventTracker.getInstance().appInfo;
        // Version code, name and channel are copied from the old info, so only the upload URL
        // changes. The server must already be started, because url() needs its port.
        EventTracker.getInstance().appInfo = new ConfigWrapper(new JSONObject().put("version_code", info.getVersionCode())
                .put("version_name", info.getVersionName()).put("channel", info.getChannel())
                .put("server_url", server.url("/e").toString()).toString());
    }

    public void close() throws Exception {
        server.shutdown();
        EventTracker.getInstance().appInfo = info;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            JSONObject batch = new JSONObject(CollectorServer.decode(request.getBody().readUtf8()));
            JSONArray list = batch.optJSONArray("events");
            // A batch with no events array adds nothing but is still answered with code 0.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                event.put("fields", new JSONObject(CollectorServer.decode(event.getString("value"))));
                events.add(event);
            }
            // The reply echoes the batch's token. Any decode or JSON failure falls into the catch
            // and gets a 400 instead.
            return new MockResponse().setBody(new JSONObject().put("code", 0).put("token", batch.opt("token")).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    /** Waits for an uploaded event with this id whose fields hold the given key, value pairs. */
    public JSONObject await(int id, Object... keyValues) throws Exception {
        // Gives up after 200 rounds, which is at least 20 seconds of real sleep plus 100 seconds
        // of looper time.
        for (int n = 0; n < 200; n++) {
            for (JSONObject event : events) {
                boolean match = event.getInt("event_id") == id;
                for (int k = 0; match && k < keyValues.length; k += 2) {
                    // Both sides compare as strings, so a wanted 3 matches a field holding 3 or
                    // "3", and an absent field reads as "null". keyValues must alternate String
                    // keys and values; an odd length throws on the last key.
                    match = String.valueOf(keyValues[k + 1]).equals(String.valueOf(event.getJSONObject("fields").opt((String) keyValues[k])));
                }
                if (match) {
                    return event;
                }
            }
            // Events logged during an upload wait for the next event, so a test logs its events
            // together and they go in first; the delayed send then waits on Robolectric's clock.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // The failure message lists every event received so far.
        throw new AssertionError(id + " not in " + events);
    }
}
