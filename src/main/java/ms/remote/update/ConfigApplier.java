package ms.remote.update;

import android.content.Context;
import android.os.Bundle;

/**
 * Told by ms.core.ConfigStore when the remote config has changed; the bundle holds every key and
 * its text value.
 */
public interface ConfigApplier {

    void apply(Bundle keywordBundle, Context context);
}
