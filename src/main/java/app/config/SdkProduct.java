package app.config;

import java.util.Locale;

/**
 * The SDK products whose logs travel on their own channel; the name is part of file names.
 */
public enum SdkProduct {
    POLARIS;

    public String getSdkName() {
        return name().toLowerCase(Locale.US);
    }
}
