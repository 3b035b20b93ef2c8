/* Stand-in for the home SDK's cloud and the BLE robots in range (stubs/, see README): homes and
 * robots live in memory. The robots come from stubs/robots.json, or from the file that the system
 * property zcleaner.robots names, so that a run or a test gives its own. */
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.blemesh.bean.BLEUpgradeBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TuyaCloud {
    public static final String ROBOTS_PROPERTY = "zcleaner.robots";
    static final long CONNECT_TIME = 500;
    static final long OTA_STEP_TIME = 200;

    /** A robot in range; report() is its side of the link. */
    public static final class Robot {
        public final DeviceBean bean = new DeviceBean();
        /** The dps that the app has set on the robot. */
        public final Map<String, Object> dps = new HashMap<>();
        final Map<String, SchemaBean> schema = new LinkedHashMap<>();
        final ArrayList<BLEUpgradeBean> upgrades = new ArrayList<>();
        long homeId;
        volatile boolean otaRunning;

        /** The robot sends dps of its own, such as {"101":false}, to every listener of it. */
        public void report(String dpStr) {
            post(0, () -> {
                for (IDevListener listener : listeners(bean.devId)) {
                    listener.onDpUpdate(bean.devId, dpStr);
                }
            });
        }

        /** The robot drops the link (out of range or switched off); its listeners hear it. */
        public void disconnect() {
            post(0, () -> {
                bean.isLocalOnline = false;
                for (IDevListener listener : listeners(bean.devId)) {
                    listener.onStatusChanged(bean.devId, false);
                }
            });
        }

        /** The version of the firmware that the robot runs, as its type 9 offer tells it. */
        public String firmwareVersion() {
            for (BLEUpgradeBean upgrade : upgrades) {
                if (upgrade.type == 9) return upgrade.currentVersion;
            }
            return null;
        }
    }

    static final Map<Long, String> homes = new HashMap<>();
    static final Map<String, Robot> robots = new LinkedHashMap<>();
    static final List<TuyaHomeSdk.Device> devices = new ArrayList<>();
    static long lastHomeId;

    static {
        reset();
    }

    /** Forgets every home and listener, and brings back the robots in range as their data tells. */
    public static synchronized void reset() {
        homes.clear();
        robots.clear();
        devices.clear();
        JSONArray data;
        try {
            String path = System.getProperty(ROBOTS_PROPERTY, "stubs/robots.json");
            data = JSON.parseArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("no robots data", e);
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            Robot robot = new Robot();
            robot.bean.devId = item.getString("id");
            robot.bean.name = item.getString("name");
            robot.bean.uuid = item.getString("uuid");
            for (SchemaBean schema : item.getJSONArray("schema").toJavaList(SchemaBean.class)) {
                robot.schema.put(schema.id, schema);
            }
            robot.upgrades.addAll(item.getJSONArray("upgrades").toJavaList(BLEUpgradeBean.class));
            robots.put(robot.bean.devId, robot);
        }
    }

    public static synchronized Robot robot(String devId) {
        return robots.get(devId);
    }

    static synchronized Robot robotByUuid(String uuid) {
        for (Robot robot : robots.values()) {
            if (robot.bean.uuid.equals(uuid)) return robot;
        }
        return null;
    }

    static synchronized List<IDevListener> listeners(String devId) {
        List<IDevListener> found = new ArrayList<>();
        for (TuyaHomeSdk.Device device : devices) {
            if (device.devId.equals(devId)) found.add(device.listener);
        }
        return found;
    }

    /** Every answer comes on the main thread, as the app expects. */
    static void post(long delay, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }
}
