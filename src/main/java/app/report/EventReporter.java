/*
 * Queues analytics events for background delivery to EventTracker, tagged with the module name,
 * flush mode, realtime and debug flags given at construction. report checks its preconditions on
 * the calling thread, then hands a copied parameter bundle and a timestamp to
 * ThreadPools.executor. There, EventDispatcher decides whether the event is sent.
 */
package app.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.analytics.EventTracker;
import app.analytics.ThreadPools;
import ms.events.EventDispatcher;
import ms.app.AppContext;
import ms.stats.Initializer;

@SuppressLint("LongLogTag")
public class EventReporter {
    public String moduleName;
    public int flushMode;
    public boolean realtime;
    public boolean debugMode;

    public EventReporter(String moduleName, int flushMode, boolean realtime, boolean debugMode) {
        this.moduleName = moduleName;
        this.flushMode = flushMode;
        this.realtime = realtime;
        this.debugMode = debugMode;
    }

    public final void report(final int eventType, Bundle params, final int extraValue) {
        if (AppContext.getApplication() == null) {
            return;
        }

        if (Initializer.isReady()) {
            return;
        }
        EventTracker et = EventTracker.getInstance();
        if (et == null) {
            return;
        }
        // 卧槽，在这里捕获一下
        final Bundle paramsC = (null != params) ? (Bundle) params.clone() : null;
        // Captured before queuing so the event carries the time of the call, not the time the pool
        // runs it.
        final long timestamp = System.currentTimeMillis();
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
				// The dispatch filter runs on the pool thread and sees the copied bundle.
				if(!EventDispatcher.shouldDispatch(eventType,paramsC)){
					return;
				}
                EventTracker et = EventTracker.getInstance();
                et.trackEvent(moduleName, eventType, paramsC, extraValue, flushMode, timestamp, realtime, debugMode);
            }
        });
    }

}
