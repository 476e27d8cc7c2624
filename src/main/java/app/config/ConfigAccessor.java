package app.config;

/**
 * Live reads of ConfigKey switches: the value stored now, not the one loaded at start.
 */
public class ConfigAccessor {

    public static boolean isEnabledFor(ConfigKey key) {
        return key.readStored() != 0;
    }
}
