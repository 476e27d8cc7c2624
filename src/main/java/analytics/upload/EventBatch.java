package analytics.upload;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload: the events (or null), an optional status bundle, the token that names this batch
 * (the collector echoes it back when it accepts the batch) and the attempt number.
 */
public class EventBatch {

    public final List<AppEvent> events;
    public final Bundle status;
    public final String token;
    public final int attempt;

    public EventBatch(List<AppEvent> events, Bundle status, String token, int attempt) {
        this.events = events;
        this.status = status;
        this.token = token;
        this.attempt = attempt;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("attempt", attempt);
        JSONArray array = new JSONArray();
        // A copy: the dispatcher's list is synchronized, and its thread may add to it meanwhile.
        for (AppEvent event : events != null ? new ArrayList<AppEvent>(events) : Collections.<AppEvent>emptyList()) {
            JSONObject item = new JSONObject();
            item.put("event_id", event.getEventName());
            item.put("module", event.getModuleName());
            item.put("time", event.getEventTime());
            item.put("network_type", event.getNetworkType());
            item.put("version_code", event.getVersionCode());
            item.put("version_name", event.getVersionName());
            item.put("channel", event.getChannelId());
            item.put("value", event.getEventValue());
            array.put(item);
        }
        json.put("events", array);
        if (status != null) {
            JSONObject statusJson = new JSONObject();
            for (String key : status.keySet()) {
                statusJson.put(key, JSONObject.wrap(status.get(key)));
            }
            json.put("status", statusJson);
        }
        return json;
    }
}
