package analytics.upload;

import android.content.Context;

import java.io.IOException;

import app.net.Result;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reads the collector's answer to an EventBatch upload, {"code":0,"token":"..."}, as
 * ConfigResponseParser does; the batch counts as accepted (code 0) only when the answer also echoes
 * this batch's token: an answer for another batch gives -3.
 */
public class ConfigParser extends ConfigResponseParser {

    public final EventBatch batch;

    public ConfigParser(Context context, EventBatch batch) {
        this.batch = batch;
    }

    @Override
    public Result<JSONObject> handleResponse(Response response) throws IOException {
        Result<JSONObject> result = super.handleResponse(response);
        if (result.code == 0 && !String.valueOf(batch.token).equals(result.value.optString("token"))) {
            result.code = -3;
        }
        return result;
    }
}
