/*
 * Supplies an AppConfig2 whose IDs, channel, brand flag and version come from BuildInfo and
 * AppContext. Its typed key lookups read strings from ConfigStore and parse them as numbers. The
 * URL getters have no value here, and logging-sample and HTTPS flags are fixed at zero or false.
 */
package app.config2;

import ms.build.BuildInfo;
import ms.app.AppContext;
import ms.core.ConfigStore;

public class DefaultConfig implements AppConfig2 {

    public String getShuMeiID() {
        return null;
    }

    @Override
    public String getUserInfoUrl() {
        // throw null raises a NullPointerException, so a config used where these URLs are read
        // must override them.
        throw null;
    }

    @Override
    public String getDeviceDynamicUrl() {
        throw null;
    }

    @Override
    public String getDeviceStableUrl() {
        throw null;
    }

    @Override
    public String getOldClientID() {
        return BuildInfo.getOldClientID();
    }

    @Override
    public String getClientID() {
        return BuildInfo.getClientID();
    }

    @Override
    public String getChannel() {
        return BuildInfo.getChannel();
    }

    @Override
    public boolean isABrand() {
        return AppContext.isABrand();
    }

    @Override
    public int getLogSample() {
        return 0;
    }

    @Override
    public boolean enableHttpsUrl() {
        return false;
    }

    @Override
    public boolean enableHttpsTest() {
        return false;
    }

    @Override
    public String getVersionName() {
        return AppContext.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return AppContext.getVersionCode();
    }

    @Override
    public int getIntConfigVal(String key, int defaultV) {
        // The default travels as a string and is parsed back. A stored value that is not a valid
        // int makes Integer.parseInt throw NumberFormatException to the caller, for example
        // IntConfig.get.
        return Integer.parseInt(ConfigStore.get(key, String.valueOf(defaultV)));
    }

    @Override
    public String getStringConfigVal(String key, String defaultV) {
        return ConfigStore.get(key, defaultV);
    }

    @Override
    public long getLongConfigVal(String key, long defaultV) {
        // Same string round-trip as getIntConfigVal; a non-numeric stored value throws
        // NumberFormatException from Long.parseLong.
        return Long.parseLong(ConfigStore.get(key, String.valueOf(defaultV)));
    }
}
