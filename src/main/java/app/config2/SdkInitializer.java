/*
 * Starts the SDK once per process with the app's Application and an AppConfig2 implementation
 * class. Preparation runs before bootstrap, and an atomic flag makes later calls no-ops.
 */
package app.config2;

import android.app.Application;

import androidx.annotation.MainThread;

import java.util.concurrent.atomic.AtomicBoolean;

import ms.sdk.Initializer;
import ms.sdk.SdkBootstrap;

public class SdkInitializer {

    public static AtomicBoolean initialized = new AtomicBoolean(false);

    @MainThread
    public static void init(Application application, Class<? extends AppConfig2> configClass) {
        // getAndSet lets only the first caller through. The flag is set before the two start calls
        // run, so a later call returns even if those calls threw.
        if (initialized.getAndSet(true)) {
            return;
        }
        Initializer.prepare(application);
        SdkBootstrap.start(application, configClass);
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    @Deprecated
    public static void initLegacy(Application app) {
    }
}
