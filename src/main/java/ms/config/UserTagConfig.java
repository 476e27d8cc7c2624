package ms.config;

import java.util.Map;

/**
 * What the app hands ScheduleManager.start: where the config server is and the user tags that
 * each config request carries.
 */
public interface UserTagConfig {

    /** The config server's base URL (scheme, host, port), e.g. "http://127.0.0.1:8080". */
    String getServerUrl();

    /** Tags that describe this user; sent as they are. */
    Map<String, String> getTags();
}
