/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.ble.api;

public interface OnBleUpgradeListener {
    void onUpgrade(int percent);

    void onSuccess();

    void onFail(String code, String errorMsg);
}
