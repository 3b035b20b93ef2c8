/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
