/*
 * Adds nearby robots to a home. A tap on the add button disables it, then creates and saves a home
 * if none is saved, and scans. When the scan window closes, each robot found gets its own BLE
 * activation into the current home. The found list and the pending counter carry state from scan
 * to activate to activated, and the device list opens once every activation has answered. Any
 * failure before that point shows a toast and re-enables the button.
 */
package com.lanlelix.zcleaner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlelix.zcleaner.model.HomeModel;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IBleActivatorListener;
import com.tuya.smart.sdk.bean.BleActivatorBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Add-device screen: makes sure there is a current home, scans SCAN_TIME ms for robots in range,
 * adds the ones found to the current home, then opens the device list.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Used both as the scan length and as the delay before activate, so activation begins as the
     * scan window closes, 3000 ms after the scan starts.
     */
    private final static int SCAN_TIME = 3000;
    /**
     * Filled by the scan callback and read by activate; scan clears it, so a second attempt never
     * activates results from an earlier scan.
     */
    private final List<ScanDeviceBean> found = new ArrayList<>();
    private Button addBtn;
    /**
     * Count of activations still waiting for an answer: set by activate, counted down by
     * activated.
     */
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(view -> {
            // Keeps a second tap from starting an overlapping home creation or scan; only fail
            // turns it back on, because on success the screen finishes.
            addBtn.setEnabled(false);
            //没有当前家庭时先创建家庭
            if (HomeModel.INSTANCE.checkHomeId(this)) {
                scan();
            } else {
                createHome();
            }
        });
    }

    private void createHome() {
        // The home gets its name from resources, coordinates 0 and 0, an empty city string and no
        // rooms.
        TuyaHomeSdk.getHomeManagerInstance().createHome(getString(R.string.home_name), 0, 0, "", new ArrayList<>(),
                new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        // The id is saved before scanning because activate reads the home back
                        // through HomeModel.getCurrentHome.
                        HomeModel.INSTANCE.setCurrentHome(MainActivity.this, bean.getHomeId());
                        scan();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        fail(errorMsg);
                    }
                });
    }

    private void scan() {
        found.clear();
        TuyaHomeSdk.getBleManager().startLeScan(SCAN_TIME, found::add);
        // A Handler built without a looper uses the calling thread's looper, the main one here, so
        // activate runs on the UI thread after SCAN_TIME ms.
        new Handler().postDelayed(this::activate, SCAN_TIME);
    }

    private void activate() {
        // An empty scan ends here with a toast and a re-enabled button, and no screen is opened.
        if (found.isEmpty()) {
            fail(getString(R.string.no_device_found));
            return;
        }
        // Set before any activation starts, so a callback that answers at once still counts down
        // from the full number and never from zero.
        pending = found.size();
        for (ScanDeviceBean device : found) {
            BleActivatorBean bean = new BleActivatorBean();
            bean.homeId = HomeModel.getCurrentHome(this);
            bean.uuid = device.getUuid();
            TuyaHomeSdk.getActivatorInstance().newBleActivator().startActivator(bean, new IBleActivatorListener() {
                @Override
                public void onSuccess(DeviceBean deviceBean) {
                    activated();
                }

                @Override
                public void onFailure(int code, String msg, Object handle) {
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                    // A failure also counts as an answer, so one robot that fails cannot keep the
                    // list from opening.
                    activated();
                }
            });
        }
    }

    // Opens the list once every robot found has been answered for.
    private void activated() {
        // With two robots, the first answer takes 2 to 1 and the second takes 1 to 0, which opens
        // the list.
        if (--pending == 0) {
            startActivity(new Intent(this, DeviceMgtListActivity.class));
            // Finishing removes this screen from the back stack, so Back from the list does not
            // return to it.
            finish();
        }
    }

    private void fail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        addBtn.setEnabled(true);
    }
}
