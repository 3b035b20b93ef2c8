/* Stand-in for the home SDK's entry point (stubs/, see README): the facades that the app calls,
 * working on the in-memory cloud and robots of TuyaCloud. Sign-in is a plain stand-in. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.android.ble.builder.BleConnectBuilder;
import com.tuya.smart.android.blemesh.bean.BLEUpgradeBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaCloud.Robot;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IBleActivatorListener;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.bluemesh.IRequestUpgradeInfoCallback;
import com.tuya.smart.sdk.bean.BleActivatorBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TuyaHomeSdk {

    public static User getUserInstance() {
        return new User();
    }

    public static Home newHomeInstance(long homeId) {
        return new Home(homeId);
    }

    public static HomeManager getHomeManagerInstance() {
        return new HomeManager();
    }

    public static BleManager getBleManager() {
        return new BleManager();
    }

    public static Activator getActivatorInstance() {
        return new Activator();
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new Device(devId);
    }

    public static Data getDataInstance() {
        return new Data();
    }

    public static Mesh getMeshInstance() {
        return new Mesh();
    }

    public static class User {
        /** The app runs as one signed-in user. */
        public boolean isLogin() {
            // The SDK answers from its stored session, but this stub has no session and never
            // reports a signed-out user.
            return true;
        }
    }

    public static class Home {
        final long homeId;

        Home(long homeId) {
            this.homeId = homeId;
        }

        public void getHomeDetail(ITuyaHomeResultCallback callback) {
            synchronized (TuyaCloud.class) {
                String name = TuyaCloud.homes.get(homeId);
                if (name == null) {
                    TuyaCloud.post(0, () -> callback.onError("HOME_NOT_EXIST", "no home " + homeId));
                    return;
                }
                List<DeviceBean> deviceList = new ArrayList<>();
                for (Robot robot : TuyaCloud.robots.values()) {
                    if (robot.homeId == homeId) deviceList.add(robot.bean);
                }
                HomeBean bean = new HomeBean(homeId, deviceList);
                TuyaCloud.post(0, () -> callback.onSuccess(bean));
            }
        }
    }

    public static class HomeManager {
        public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                               ITuyaHomeResultCallback callback) {
            // lon, lat, geoName and rooms are ignored, and the home comes back with no rooms,
            // whereas the SDK stores the location and creates the named rooms.
            synchronized (TuyaCloud.class) {
                long homeId = ++TuyaCloud.lastHomeId;
                TuyaCloud.homes.put(homeId, name);
                HomeBean bean = new HomeBean(homeId, new ArrayList<>());
                TuyaCloud.post(0, () -> callback.onSuccess(bean));
            }
        }
    }

    public static class BleManager {
        /** Finds the robots in range that belong to no home yet. */
        public void startLeScan(int timeout, TyBleScanResponse response) {
            // timeout is ignored: each robot with no home is reported once, straight away, whereas
            // the SDK scans over the air for timeout milliseconds.
            synchronized (TuyaCloud.class) {
                for (Robot robot : TuyaCloud.robots.values()) {
                    if (robot.homeId == 0) {
                        ScanDeviceBean bean = new ScanDeviceBean(robot.bean.uuid);
                        TuyaCloud.post(0, () -> response.onResult(bean));
                    }
                }
            }
        }

        /** Connecting takes a moment; then the robot is local-online and its listeners hear it. */
        public void connectBleDevice(List<BleConnectBuilder> builders) {
            for (BleConnectBuilder builder : builders) {
                Robot robot = TuyaCloud.robot(builder.getDevId());
                if (robot == null || robot.bean.isLocalOnline) continue;
                TuyaCloud.post(TuyaCloud.CONNECT_TIME, () -> {
                    if (robot.bean.isLocalOnline) return;
                    robot.bean.isLocalOnline = true;
                    for (IDevListener listener : TuyaCloud.listeners(robot.bean.devId)) {
                        listener.onStatusChanged(robot.bean.devId, true);
                    }
                });
            }
        }

        public boolean isBleLocalOnline(String devId) {
            Robot robot = TuyaCloud.robot(devId);
            return robot != null && robot.bean.isLocalOnline;
        }

        /** Sends the firmware file to the robot in steps; then the robot runs the new version. */
        public void startBleOta(String uuid, int type, String version, String path, OnBleUpgradeListener listener) {
            // type is ignored, and the file is only checked for being non-empty and is never read,
            // whereas the SDK sends its bytes to the robot and reports real progress.
            Robot robot = TuyaCloud.robotByUuid(uuid);
            File file = new File(path);
            if (robot == null || file.length() == 0) {
                TuyaCloud.post(0, () -> listener.onFail("OTA_FILE", "no firmware in " + path));
                return;
            }
            robot.otaRunning = true;
            // Progress here is fixed at six steps of 0, 20 and so on up to 100 percent, posted 200
            // ms apart: 0 comes after 200 ms and 100 after 1200 ms.
            for (int percent = 0; percent <= 100; percent += 20) {
                int step = percent;
                TuyaCloud.post(TuyaCloud.OTA_STEP_TIME * (1 + percent / 20), () -> {
                    if (!robot.otaRunning) return;
                    listener.onUpgrade(step);
                    if (step < 100) return;
                    robot.otaRunning = false;
                    for (BLEUpgradeBean upgrade : robot.upgrades) {
                        if (version.equals(upgrade.version)) {
                            upgrade.currentVersion = version;
                            upgrade.upgradeStatus = 0;
                        }
                    }
                    listener.onSuccess();
                });
            }
        }

        public void cancelBleOta(String uuid) {
            Robot robot = TuyaCloud.robotByUuid(uuid);
            if (robot != null) robot.otaRunning = false;
        }
    }

    public static class Activator {
        public Activator newBleActivator() {
            return this;
        }

        /** Adds the robot with the bean's uuid to the bean's home. */
        public void startActivator(BleActivatorBean bean, IBleActivatorListener listener) {
            synchronized (TuyaCloud.class) {
                Robot robot = TuyaCloud.robotByUuid(bean.uuid);
                if (robot == null || !TuyaCloud.homes.containsKey(bean.homeId)) {
                    TuyaCloud.post(0, () -> listener.onFailure(1, "activation failed: " + bean.uuid, null));
                    return;
                }
                robot.homeId = bean.homeId;
                TuyaCloud.post(0, () -> listener.onSuccess(robot.bean));
            }
        }
    }

    /** One device instance; its listener is its own, as in the SDK. */
    static class Device implements ITuyaDevice {
        final String devId;
        IDevListener listener;

        Device(String devId) {
            this.devId = devId;
        }

        @Override
        public void registerDevListener(IDevListener listener) {
            synchronized (TuyaCloud.class) {
                if (this.listener == null) TuyaCloud.devices.add(this);
                this.listener = listener;
            }
        }

        @Override
        public void unRegisterDevListener() {
            synchronized (TuyaCloud.class) {
                TuyaCloud.devices.remove(this);
                listener = null;
            }
        }

        /** Online, the robot applies the dps and then reports them back, as the robot does. */
        @Override
        public void publishDps(String dps, IResultCallback callback) {
            Robot robot = TuyaCloud.robot(devId);
            if (robot == null || !robot.bean.isLocalOnline) {
                TuyaCloud.post(0, () -> callback.onError("11001", "device offline"));
                return;
            }
            robot.dps.putAll(JSON.parseObject(dps));
            TuyaCloud.post(0, callback::onSuccess);
            robot.report(dps);
        }

        @Override
        public void removeDevice(IResultCallback callback) {
            Robot robot = TuyaCloud.robot(devId);
            if (robot == null || robot.homeId == 0) {
                TuyaCloud.post(0, () -> callback.onError("DEVICE_NOT_EXIST", "no device " + devId));
                return;
            }
            robot.homeId = 0;
            TuyaCloud.post(0, callback::onSuccess);
        }
    }

    public static class Data {
        public Map<String, SchemaBean> getSchema(String devId) {
            Robot robot = TuyaCloud.robot(devId);
            return robot == null ? null : robot.schema;
        }

        public DeviceBean getDeviceBean(String devId) {
            Robot robot = TuyaCloud.robot(devId);
            return robot == null ? null : robot.bean;
        }
    }

    public static class Mesh {
        public void requestUpgradeInfo(String devId, IRequestUpgradeInfoCallback callback) {
            Robot robot = TuyaCloud.robot(devId);
            if (robot == null) {
                TuyaCloud.post(0, () -> callback.onError("DEVICE_NOT_EXIST", "no device " + devId));
                return;
            }
            ArrayList<BLEUpgradeBean> list = new ArrayList<>(robot.upgrades);
            TuyaCloud.post(0, () -> callback.onSuccess(list));
        }
    }
}
