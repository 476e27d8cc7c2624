/*
 * Decides from elapsed millis, a count and an order whether to proceed.
 */
package ms.adlaunch;

public interface IntervalChecker {

   boolean isIntervalElapsed(long interval, int count, int order);

}
