package ms.network;

import javax.net.ssl.SSLSocketFactory;

/** Network settings for HttpTask. */
public class NetworkConfig {
    /** The system property that, when "true", sends https URLs over plain http (e.g. to a local server). */
    public static final String HTTP_FORCED_PROPERTY = "ms.network.httpForced";

    /** The TLS socket factory of the last client HttpTask built. */
    public static volatile SSLSocketFactory sslSocketFactory;

    public static boolean isHttpForced() {
        return Boolean.parseBoolean(System.getProperty(HTTP_FORCED_PROPERTY));
    }

    public static void setSslSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }
}
