package ms.config;

/**
 * Names that the app shares with the config sync.
 */
public class ConfigFacade {

    /** Broadcast action sent (to this app's package only) when the synced keywords change. */
    public static final String CLIENT_UUID = "ms.config.action.CLIENT_UUID";
}
