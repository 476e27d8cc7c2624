/*
 * Builds the config request in three steps: buildUrl adds "config/keywords" to the server URL,
 * prepareBody turns app id, version code, saved token and tags into UTF-8 JSON kept in body, and
 * applyBody posts those bytes. prepareBody must run before applyBody, because body stays null
 * until then.
 */
package ms.fetch;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import app.netrequest.RequestContract;
import ms.app.AppContext;
import ms.config.UserTagConfig;
import ms.prefs.PrefsUtil;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The config request: POST {server URL}/config/keywords with a JSON body (see ConfigFetcher for
 * the whole exchange) that carries the app, the saved token and the UserTagConfig's tags.
 */
public class ConfigRequest extends RequestContract {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final Context context;
    public final UserTagConfig userTagConfig;
    public byte[] body;

    public ConfigRequest(Context context, UserTagConfig userTagConfig) {
        this.context = context;
        this.userTagConfig = userTagConfig;
    }

    @Override
    public HttpUrl buildUrl() {
        return HttpUrl.get(userTagConfig.getServerUrl()).newBuilder().addPathSegments("config/keywords").build();
    }

    @Override
    public void prepareBody() throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("app_id", AppContext.getAppId());
            json.put("version_code", AppContext.getVersionCode());
            // Sends the token the server returned last, read from prefs "loki_zc_pref" under key
            // "n_token"; it is empty when none is saved.
            json.put("token", PrefsUtil.getString(context, "loki_zc_pref", "n_token", ""));
            JSONObject tags = new JSONObject();
            Map<String, String> userTags = userTagConfig.getTags();
            // When there are no tags, the request still sends an empty "tags" object.
            if (userTags != null) {
                for (Map.Entry<String, String> entry : userTags.entrySet()) {
                    tags.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("tags", tags);
            body = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            // Turns a JSON error into an IOException, the only checked exception that prepareBody
            // declares.
            throw new IOException(e);
        }
    }

    @Override
    public void applyBody(Request.Builder builder) {
        builder.post(RequestBody.create(JSON, body));
    }
}
