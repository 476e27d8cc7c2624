package ms.sdk;

import android.app.Application;

import ms.app.AppContext;

/**
 * First step of the SDK start: makes the application the process-wide context.
 */
public class Initializer {

    public static void prepare(Application application) {
        AppContext.init(application);
    }
}
