/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.device.bean;

/** A firmware offer: fastjson fills the public fields from the robots' data. */
public class UpgradeInfoBean {
    public int type;
    public int upgradeStatus;
    public String currentVersion;
    public String version;
    public String url;

    public int getType() {
        return type;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
