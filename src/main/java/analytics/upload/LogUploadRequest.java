/*
 * Builds the POST that carries a list of LogData records to the ConfigWrapper's server URL.
 * prepareBody turns the sdk name, category, version and one JSON item per record into a JSON
 * object, then stores it in body using UploadRequest.encodeBody. applyBody posts whatever body
 * holds, so it must run after prepareBody. reset drops the body, and the next prepareBody builds
 * it again.
 */
package analytics.upload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.netrequest.RequestContract;
import ms.stats.ConfigWrapper;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.alex.analytics.biz.core.domain.LogData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the SDK's own LogData records to the config's server URL, encoded as UploadRequest does.
 */
public class LogUploadRequest extends RequestContract {

    public final List<LogData> logs;
    public final String sdkName;
    public final String category;
    public final int version;
    public final ConfigWrapper config;
    /**
     * The encoded request body: null until prepareBody runs, and null again after reset.
     */
    public byte[] body;

    public LogUploadRequest(List<LogData> logs, String sdkName, String category, int version, ConfigWrapper config) {
        this.logs = logs;
        this.sdkName = sdkName;
        this.category = category;
        this.version = version;
        this.config = config;
    }

    public String getServerUrl() {
        return config.getServerUrl();
    }

    @Override
    public HttpUrl buildUrl() {
        return HttpUrl.get(getServerUrl());
    }

    @Override
    public void prepareBody() throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("sdk", sdkName);
            json.put("category", category);
            json.put("version", version);
            JSONArray array = new JSONArray();
            // A copy: the dispatcher's list is synchronized, and its thread may add to it meanwhile.
            for (LogData log : new ArrayList<LogData>(logs)) {
                JSONObject item = new JSONObject();
                item.put("type", log.getType());
                item.put("name", log.getName());
                item.put("code", log.getCode());
                item.put("params", log.getParams());
                item.put("time", log.getTime());
                array.put(item);
            }
            json.put("logs", array);
            // Uses the same encoding as event batches: UTF-8 JSON text, then PayloadCodec, then
            // Base64.
            body = UploadRequest.encodeBody(json);
        } catch (JSONException e) {
            // A JSON failure comes out as an IOException, the only checked exception that
            // prepareBody declares.
            throw new IOException(e);
        }
    }

    @Override
    public void applyBody(Request.Builder builder) {
        builder.post(RequestBody.create(UploadRequest.BODY_TYPE, body));
    }

    @Override
    public void reset() {
        body = null;
    }
}
