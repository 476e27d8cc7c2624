/*
 * Event channel of type 1 whose storage key is the SDK version followed by its own suffix; all
 * queueing comes from EventDispatcher.
 */
package ms.events;

import ms.sdk.SdkVersion;

public class AppDispatcher extends EventDispatcher {

    @Override
    public String getSessionId() {
        return SdkVersion.getVersion() + "kc11";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getName() {
        return "";
    }

    public static AppDispatcher create() {
        return new AppDispatcher();
    }
}
