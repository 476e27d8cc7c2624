package ms.network;

import javax.net.ssl.SSLSocketFactory;

/** Network settings for HttpTask. */
public class NetworkConfig {
    /** The system property that, when "true", sends https URLs over plain http (e.g. to a local server). */
    public static final String HTTP_FORCED_PROPERTY = "ms.network.httpForced";

    public static boolean isHttpForced() {
        return Boolean.parseBoolean(System.getProperty(HTTP_FORCED_PROPERTY));
    }

    /** HttpTask hands over each new client's TLS socket factory; nothing needs it kept. */
    public static void setSslSocketFactory(SSLSocketFactory factory) {
    }
}
