/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface IBleActivatorListener {
    void onSuccess(DeviceBean deviceBean);

    void onFailure(int code, String msg, Object handle);
}
