package analytics.upload;

import java.io.IOException;

import app.net.Result;
import app.netrequest.RequestContract;
import ms.response.ResponseHandler;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the collector's answer to an upload, a JSON object such as {"code":0}: the Result's code is
 * the answer's "code" (0 = accepted) and its value the answer. Text that is not such an object
 * fails the request.
 */
public class ConfigResponseParser implements ResponseHandler<JSONObject> {

    @Override
    public void init(RequestContract spec) {
    }

    @Override
    public Result<JSONObject> handleResponse(Response response) throws IOException {
        JSONObject answer;
        try {
            answer = new JSONObject(response.body().string());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Result<JSONObject> result = new Result<>(answer.optInt("code", -1));
        result.value = answer;
        return result;
    }
}
