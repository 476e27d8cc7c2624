/*
 * Supplies fixed endpoint strings for the device dynamic, device stable and user info URL getters,
 * overriding those inherited from DefaultConfig.
 */
package com.sylatec.library;

import app.config2.DefaultConfig;

public class OCB extends DefaultConfig {

    @Override
    public String getDeviceDynamicUrl() {
        return "https://collector.example/v4/dd/w";
    }

    @Override
    public String getDeviceStableUrl() {
        return "https://collector.example/v4/ds/w";
    }

    @Override
    public String getUserInfoUrl() {
        return "https://collector.example/v4/u/w";
    }
}
