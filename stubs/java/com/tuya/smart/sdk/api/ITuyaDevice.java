/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void publishDps(String dps, IResultCallback callback);

    void removeDevice(IResultCallback callback);
}
