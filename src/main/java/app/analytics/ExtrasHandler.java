package app.analytics;

import android.content.Context;
import android.os.Bundle;

import ms.extras.ExtrasProviders;

/**
 * Keeps the extras that EventTracker is given (later values replace earlier ones under the same
 * key) and, as a registered provider, puts them into every status bundle.
 */
public class ExtrasHandler implements ExtrasProviders.Provider {

    public final Bundle extras = new Bundle();

    public ExtrasHandler() {
        ExtrasProviders.register(this);
    }

    public synchronized void handle(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
    }

    @Override
    public synchronized void fill(Bundle bundle, Context context) {
        bundle.putAll(extras);
    }
}
