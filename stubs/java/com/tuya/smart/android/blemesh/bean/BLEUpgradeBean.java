/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.blemesh.bean;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;

public class BLEUpgradeBean extends UpgradeInfoBean {
}
