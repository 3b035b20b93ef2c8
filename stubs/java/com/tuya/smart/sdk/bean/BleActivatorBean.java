/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.sdk.bean;

public class BleActivatorBean {
    public long homeId;
    public String uuid;
}
