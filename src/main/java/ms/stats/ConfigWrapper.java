package ms.stats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's reporting config, parsed from the JSON that EventTracker.startTracking is given:
 * {"version_code": int, "version_name": text, "channel": text, "server_url": text,
 * "ad_server_url": text}. A missing key reads as 0 or "". Text that is not a JSON object throws.
 */
public class ConfigWrapper {

    public final int versionCode;
    public final String versionName;
    public final String channel;
    public final String serverUrl;
    public final String advertisementServerUrl;

    public ConfigWrapper(String configJson) throws JSONException {
        JSONObject json = new JSONObject(configJson);
        versionCode = json.optInt("version_code", 0);
        versionName = json.optString("version_name", "");
        channel = json.optString("channel", "");
        serverUrl = json.optString("server_url", "");
        advertisementServerUrl = json.optString("ad_server_url", "");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAdvertisementServerUrl() {
        return advertisementServerUrl;
    }
}
