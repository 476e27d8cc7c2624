/*
 * Outcome listener for an enqueued HttpTask: onError for exceptions and error statuses, onSuccess
 * once parsing returns.
 */
package app.net;

public interface ResponseCallback<T> {
    void onError(Exception e);

    void onSuccess(Result<T> result);
}
