package app.net;

import java.io.IOException;

/** An HTTP answer with an error status (400 and above). */
public class HttpStatusException extends IOException {
    public HttpStatusException(String message) {
        super(message);
    }
}
