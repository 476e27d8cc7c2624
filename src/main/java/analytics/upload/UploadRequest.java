/*
 * Builds the POST for one EventBatch to the ConfigWrapper's server URL. prepareBody adds send_type
 * and the current network type to the batch's JSON and stores the encoded bytes in body. applyBody
 * then posts those bytes as text/plain. reset clears body, so the next prepareBody encodes afresh.
 * encodeBody is static and LogUploadRequest shares it.
 */
package analytics.upload;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.netrequest.RequestContract;
import ms.codec.PayloadCodec;
import ms.stats.ConfigWrapper;
import ms.util.NetworkUtil;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs an EventBatch to the config's server URL. The body is the batch as JSON text, UTF-8,
 * encoded with PayloadCodec, then Base64 (NO_WRAP).
 */
public class UploadRequest extends RequestContract {

    public static final MediaType BODY_TYPE = MediaType.parse("text/plain; charset=utf-8");

    public final Context context;
    public final ConfigWrapper config;
    public final EventBatch batch;
    public final int sendType;
    /**
     * Filled by prepareBody and cleared by reset; applyBody needs it to be set.
     */
    public byte[] body;

    public UploadRequest(Context context, ConfigWrapper config, EventBatch batch, int sendType) {
        this.context = context;
        this.config = config;
        this.batch = batch;
        this.sendType = sendType;
    }

    public static byte[] encodeBody(JSONObject json) {
        // The text becomes bytes as UTF-8 first, so non-ASCII values encode the same whatever the
        // device's default charset.
        byte[] bytes = PayloadCodec.encode(json.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.encode(bytes, Base64.NO_WRAP);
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
            JSONObject json = batch.toJson();
            // Added after toJson, so these two keys sit beside token, attempt, events and status.
            json.put("send_type", sendType);
            json.put("network_type", NetworkUtil.getNetworkType(context));
            body = encodeBody(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void applyBody(Request.Builder builder) {
        builder.post(RequestBody.create(BODY_TYPE, body));
    }

    @Override
    public void reset() {
        body = null;
    }
}
