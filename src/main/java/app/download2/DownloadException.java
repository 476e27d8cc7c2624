package app.download2;

/**
 * Ends a download attempt with a status code (an HTTP error code or one of the 4xx download codes).
 */
public class DownloadException extends Exception {

    public final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * HTTP errors keep their code; other unhandled responses become 493 (redirect) or 494.
     */
    public static DownloadException fromResponse(int responseCode, String message) {
        String text = "Unhandled HTTP response: " + responseCode + " " + message;
        if (responseCode >= 400 && responseCode < 600) {
            return new DownloadException(responseCode, text);
        } else if (responseCode >= 300 && responseCode < 400) {
            return new DownloadException(493, text);
        }
        return new DownloadException(494, text);
    }
}
