package ms.sdk;

/**
 * The SDK's own version, sent by the dispatchers with every upload.
 */
public class SdkVersion {

    public static final int VERSION = 1;

    public static int getVersion() {
        return VERSION;
    }
}
