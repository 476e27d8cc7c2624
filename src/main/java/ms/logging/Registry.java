package ms.logging;

import android.os.Bundle;

import app.report.EventReporter;

/**
 * A module's logger: each log call reports one event through the module's EventReporter.
 */
public class Registry {

    public final EventReporter reporter;

    public Registry(EventReporter reporter) {
        this.reporter = reporter;
    }

    public void log(int eventId, Bundle bundle) {
        reporter.report(eventId, bundle, 0);
    }
}
