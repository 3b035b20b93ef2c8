/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.ble.api;

public interface TyBleScanResponse {
    void onResult(ScanDeviceBean bean);
}
