/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.android.blemesh.bean.BLEUpgradeBean;

import java.util.ArrayList;

public interface IRequestUpgradeInfoCallback {
    void onSuccess(ArrayList<BLEUpgradeBean> list);

    void onError(String code, String error);
}
