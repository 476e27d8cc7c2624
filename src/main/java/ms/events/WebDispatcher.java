/*
 * Event channel of type 0 that stores its events under the SDK version plus its own suffix,
 * separate from AppDispatcher's key.
 */
package ms.events;

import ms.sdk.SdkVersion;

public class WebDispatcher extends EventDispatcher {

    @Override
    public String getSessionId() {
        return SdkVersion.getVersion() + "kc10";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }

    public static WebDispatcher create() {
        return new WebDispatcher();
    }
}
