/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.ble.builder;

public class BleConnectBuilder {
    String devId;

    public BleConnectBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public String getDevId() {
        return devId;
    }
}
