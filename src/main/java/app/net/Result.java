/*
 * Request outcome: code 0 means success, shown with the HTTP status and an optional value or
 * error; HttpTask uses -1 for exceptions, -2 for error statuses and 999 for a missing result.
 */
package app.net;

public class Result<T> {
    public int code = 0;
    public T value;
    public int statusCode = 200;
    public Throwable error;

    public Result(int code) {
        this.code = code;
    }

    /**
     * Keeps code 0 and status 200, so it always stands for a success.
     */
    public Result(T value) {
        this.value = value;
    }

    public Result(int code, int statusCode) {
        this(code, statusCode, null);
    }

    public Result(int code, int statusCode, Throwable error) {
        this.code = code;
        this.statusCode = statusCode;
        this.error = error;
    }

    public String toString() {
        return "";
    }
}
