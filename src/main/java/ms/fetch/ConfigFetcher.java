package ms.fetch;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import app.net.Result;
import app.netrequest.RequestContract;
import ms.response.ResponseHandler;
import okhttp3.Response;
import okhttp3.ResponseBody;

/*
 * The config exchange (ConfigRequest, then this parser):
 *   request:  POST <server>/config/keywords
 *             Content-Type: application/json; charset=utf-8
 *             {"app_id":"<package>","version_code":<int>,"token":"<saved token or empty>",
 *              "tags":{"<tag>":"<value>",...}}
 *   answer:   HTTP 200, a JSON object
 *             {"code":0,"token":"<token>","text":"<message>","keywords":{"<name>":"<value>",...}}
 *             "code" (default 0): 0 is success, any other value fails the sync (retried);
 *             "token", "text", "keywords" may be left out (no keywords: nothing is saved).
 *             HTTP >= 400 or a body that is not JSON also fails the sync.
 * keywordCrc32 is the CRC32 of the UTF-8 text "<name>=<value>\n" of each keyword in name order.
 */
public class ConfigFetcher implements ResponseHandler<ConfigData> {

    public ConfigFetcher(Context context) {
    }

    @Override
    public void init(RequestContract spec) {
    }

    @Override
    public Result<ConfigData> handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        String text = body != null ? body.string() : "";
        try {
            JSONObject json = new JSONObject(text);
            ConfigData data = new ConfigData();
            data.token = json.optString("token", null);
            data.text = json.optString("text", null);
            data.keywords = new TreeMap<>();
            JSONObject keywords = json.optJSONObject("keywords");
            if (keywords != null) {
                Iterator<String> names = keywords.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    data.keywords.put(name, keywords.optString(name));
                }
            }
            data.keywordCrc32 = crc32(data.keywords);
            Result<ConfigData> result = new Result<>(json.optInt("code", 0));
            result.value = data;
            return result;
        } catch (JSONException e) {
            return new Result<>(-3, response.code(), e);
        }
    }

    public static int crc32(Map<String, String> keywords) {
        CRC32 crc = new CRC32();
        for (Map.Entry<String, String> entry : keywords.entrySet()) {
            crc.update((entry.getKey() + "=" + entry.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return (int) crc.getValue();
    }
}
