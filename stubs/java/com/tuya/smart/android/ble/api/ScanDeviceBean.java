/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.ble.api;

public class ScanDeviceBean {
    private final String uuid;

    public ScanDeviceBean(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
