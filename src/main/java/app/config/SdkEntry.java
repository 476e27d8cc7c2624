package app.config;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

import app.report.EventReporter;
import ms.logging.Registry;

/**
 * The event pipeline's entry: one Registry per module, each logging through that module's
 * app.report.EventReporter into EventTracker.
 */
public class SdkEntry {

    public static final ConcurrentHashMap<String, Registry> managers = new ConcurrentHashMap<>();

    /** How a queued event is sent: AUTO sends soon when online; any other mode stores it first. */
    public enum FlushMode {
        AUTO
    }

    /** Fills a Bundle with status values for EventTracker.buildStatusBundle. */
    public interface StatusCollector {
        void collectStatus(Bundle bundle) throws Exception;
    }

    public static Registry getNamedManager(String module) {
        Registry registry = managers.get(module);
        if (registry == null) {
            registry = new Registry(new EventReporter(module, FlushMode.AUTO.ordinal(), false, false));
            Registry existing = managers.putIfAbsent(module, registry);
            if (existing != null) {
                registry = existing;
            }
        }
        return registry;
    }
}
