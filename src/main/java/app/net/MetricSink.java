/*
 * Receives request metrics; AsyncCall calls onStart before each retry.
 */
package app.net;

public interface MetricSink {
    void onStart();
    void onTiming(String key, long value);
}
