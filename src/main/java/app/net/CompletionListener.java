/*
 * Callback told once for each RequestTracker that finishes, after its result string has been set.
 */
package app.net;

public interface CompletionListener {
    void onDone(RequestTracker session);
}
