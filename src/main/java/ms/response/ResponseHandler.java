package ms.response;

import java.io.IOException;

import app.net.Result;
import app.netrequest.RequestContract;
import okhttp3.Response;

/**
 * Turns a successful (below 400) response of an {@link app.net.HttpTask} into its Result; code 0
 * is success. HttpTask calls init once with its request, then handleResponse per response.
 */
public interface ResponseHandler<T> {
    void init(RequestContract spec);

    Result<T> handleResponse(Response response) throws IOException;
}
