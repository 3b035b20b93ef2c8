/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class HomeBean {
    long homeId;
    List<DeviceBean> deviceList;

    public HomeBean(long homeId, List<DeviceBean> deviceList) {
        this.homeId = homeId;
        this.deviceList = deviceList;
    }

    public long getHomeId() {
        return homeId;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }
}
