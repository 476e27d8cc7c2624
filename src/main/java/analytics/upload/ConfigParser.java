package analytics.upload;

import android.content.Context;

import java.io.IOException;

import app.net.Result;
import app.netrequest.RequestContract;
import ms.response.ResponseHandler;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reads the collector's answer to an EventBatch upload, {"code":0,"token":"..."}: the batch counts
 * as accepted (code 0) only when the answer's code is 0 and it echoes this batch's token; an
 * answer for another batch gives -3.
 */
public class ConfigParser implements ResponseHandler<JSONObject> {

    public final Context context;
    public final EventBatch batch;
    public RequestContract request;

    public ConfigParser(Context context, EventBatch batch) {
        this.context = context;
        this.batch = batch;
    }

    @Override
    public void init(RequestContract spec) {
        request = spec;
    }

    @Override
    public Result<JSONObject> handleResponse(Response response) throws IOException {
        JSONObject answer = ConfigResponseParser.readAnswer(response);
        int code = answer.optInt("code", -1);
        if (code == 0 && !String.valueOf(batch.token).equals(answer.optString("token"))) {
            code = -3;
        }
        Result<JSONObject> result = new Result<>(code);
        result.value = answer;
        return result;
    }
}
