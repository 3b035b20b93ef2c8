/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.sdk.bean;

/** The cloud keeps one bean a robot and hands out that same bean, so it shows the current state. */
public class DeviceBean {
    public String devId;
    public String name;
    public String uuid;
    public volatile boolean isLocalOnline;

    public String getDevId() {
        return devId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean getIsLocalOnline() {
        return isLocalOnline;
    }
}
