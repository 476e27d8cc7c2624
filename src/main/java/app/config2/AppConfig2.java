/*
 * Declares the settings the SDK reads from the host app: service URLs, client IDs, channel, brand
 * and version data, flags, and typed key lookups. Each lookup takes a caller-supplied default.
 */
package app.config2;

public interface AppConfig2 {

    public String getUserInfoUrl();

    public String getDeviceDynamicUrl();

    public String getDeviceStableUrl();

    public String getOldClientID();

    public String getClientID();

    public String getChannel();

    public boolean isABrand();

    public int getLogSample();

    public boolean enableHttpsUrl();

    public boolean enableHttpsTest();

    public String getVersionName();

    public int getVersionCode();

    /**
     * Used by ConfigValues.IntConfig and BoolConfig; a boolean is stored as an int, where non-zero
     * means true.
     */
    public int getIntConfigVal(String key, int defaultValue);

    public String getStringConfigVal(String key, String defaultValue);

    /**
     * Used by ConfigValues.TimeConfig to read durations in that entry's own unit.
     */
    long getLongConfigVal(String key, long defaultValue);
}
