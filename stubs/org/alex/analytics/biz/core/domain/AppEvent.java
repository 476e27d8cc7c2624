// Stand-in for the analytics library's event record (org.alex.analytics.biz.core.domain.AppEvent):
// a Serializable bean with only the fields that EventTracker and the dispatchers set and read.
package org.alex.analytics.biz.core.domain;

import java.io.Serializable;

public class AppEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int eventName;
    private String moduleName;
    private long eventTime;
    private int networkType;
    private int versionCode;
    private String versionName;
    private String channelId;
    private String eventValue;

    public int getEventName() {
        return eventName;
    }

    public void setEventName(int eventName) {
        this.eventName = eventName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** The event's fields: JSON text, encoded with ms.codec.PayloadCodec, then Base64 (NO_WRAP). */
    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }
}
