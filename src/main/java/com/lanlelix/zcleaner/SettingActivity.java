/*
 * Shows a device's settings screen and runs a firmware upgrade of that device over Bluetooth LE.
 * On creation it asks the mesh SDK for upgrade info. When an entry of type 9 reports upgrade
 * status 1, it stores that entry's URL and version and offers the upgrade in a dialog. Accepting
 * starts the upgrade at once if the device is locally online; otherwise it requests a BLE
 * connection and sets retryConnect, so the device listener starts the upgrade once the device
 * comes online. The upgrade shows a progress dialog, downloads the firmware with OkHttp into the
 * app's files directory, then passes the file to startBleOta, whose callbacks update, close or
 * fail the dialog.
 */
package com.lanlelix.zcleaner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.alibaba.fastjson.JSONObject;
import com.lanlelix.zcleaner.model.DeviceEditAdapter;
import com.lanlelix.zcleaner.view.RoundCornerButton;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.ble.builder.BleConnectBuilder;
import com.tuya.smart.android.blemesh.bean.BLEUpgradeBean;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.bluemesh.IRequestUpgradeInfoCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SettingActivity extends AppCompatActivity {
    private static final String TAG = "SettingActivity";
    /**
     * Holds the settings list; the OTA callbacks also clear its update-needed flag.
     */
    public DeviceEditAdapter adapter;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together in one system prompt.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Asks only when write access is missing, but requests both permissions.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
    /**
     * Taken from the "deviceId" intent extra and used for every SDK call on this screen.
     */
    String deviceId;
    private Dialog upgradeDialog;
    private CircleProgressView progressView;
    /**
     * Set by the upgrade-info callback; the BLE OTA reports it as the target version.
     */
    private String newVersion;
    /**
     * Set by the upgrade-info callback; the download needs it set before it runs, because its last
     * path segment becomes the saved file name.
     */
    private String mcuUrl;
    /**
     * Absolute path of the downloaded firmware, handed to startBleOta.
     */
    private String mcuPath;
    /**
     * Sampled once in onCreate, then kept current by onStatusChanged; the dialogs read it to
     * choose between upgrading now and reconnecting first.
     */
    private boolean isDevOnline;
    private Dialog upgradeInfoDialog;
    private String currentMcuVersion;
    private ITuyaDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // The permission prompt is asynchronous, so setup continues without waiting for the user's
        // answer.
        verifyStoragePermissions(this);
        RecyclerView rvList = findViewById(R.id.rvList);

        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        TextView mcuTxtView = findViewById(R.id.ver_title);
        adapter = new DeviceEditAdapter();
        rvList.setAdapter(adapter);

        // The adapter's OTA action opens the same prompt as the upgrade-info check, so its
        // download also depends on mcuUrl and newVersion set by that check.
        adapter.setOnStartOTA(new DeviceEditAdapter.onStartOTA() {
            @Override
            public void startDeviceOTA() {
                showOtaAlert(9);
            }
        });
        deviceId = getIntent().getStringExtra("deviceId");

        // Local online state decides whether an accepted upgrade can start right away.
        isDevOnline = TuyaHomeSdk.getBleManager().isBleLocalOnline(deviceId);
        adapter.setDeviceID(deviceId);
        adapter.notifyDataSetChanged();
        // The same device handle serves removal and the listener below; onDestroy unregisters that
        // listener.
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        ImageButton returnBtn = findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Local copy of the field, passed to the upgrade-info request.
        String deviceId = this.deviceId;
        TuyaHomeSdk.getMeshInstance().requestUpgradeInfo(deviceId, new IRequestUpgradeInfoCallback() {
            @Override
            public void onSuccess(ArrayList<BLEUpgradeBean> list) {
                // The version text is set for each type-9 entry, and the loop stops at the first
                // one with status 1. For example, a single type-9 entry with status 0 updates the
                // text but raises no prompt.
                for (BLEUpgradeBean bean : list) {
                    if (bean.getType() == 9) {
                       mcuTxtView.setText("设备版本: "+ bean.getCurrentVersion());
                        if (bean.getUpgradeStatus() == 1) {
                            adapter.setNeedMcuUpdate(true);
                            adapter.notifyDataSetChanged();
                            mcuUrl = bean.getUrl();
                            newVersion = bean.getVersion();
                            showOtaAlert(bean.getType());
                            break;
                        }
                    }
                }
            }

            // Errors are ignored, so the version text keeps its layout value and no prompt
            // appears.
            @Override
            public void onError(String code, String error) {

            }
        });
        final RoundCornerButton deleteDevBtn = findViewById(R.id.deleteDevBtn);
        deleteDevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success it returns to the device list. FLAG_ACTIVITY_CLEAR_TOP drops the
                // activities above an existing instance of that list.
                mDevice.removeDevice(new IResultCallback() {
                    @Override
                    public void onError(String code, String errorMsg) {
                        Toast.makeText(SettingActivity.this, "Activate error-->" + errorMsg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        final Intent intent = new Intent(SettingActivity.this, DeviceMgtListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
        });

        mDevice.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                Log.d(TAG, "dpStr update:" + dpStr);
                // The dp string is parsed as a JSON object keyed by dp id.
                Map<String, Object> dpsMap = JSONObject.parseObject(dpStr, Map.class);
                if (dpsMap.containsKey("101")) {
                    // The value goes through String.valueOf and parseBoolean, so only the text
                    // "true" (in any case) counts as true; any other value, null included, reads
                    // as false.
                    boolean isUpgradingMcu = Boolean.parseBoolean(String.valueOf(dpsMap.get("101")));
                    // A false value while an upgrade runs ends it: the progress dialog closes and
                    // the retry/cancel notice opens. startUpgradeMcu is only set after
                    // upgradeMcuFirmware has created upgradeDialog.
                    if (startUpgradeMcu && !isUpgradingMcu) {
                        upgradeDialog.dismiss();
                        displayUpgradeNotice();
                    }
                }
            }

            @Override
            public void onRemoved(String devId) {

            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                // Status events for other device ids are ignored.
                if (devId.equals(SettingActivity.this.deviceId)) {
                    isDevOnline = online;
                    // retryConnect is set only when a dialog asked for a reconnect. It is cleared
                    // before the upgrade starts, so a later online event cannot start a second
                    // upgrade.
                    if (retryConnect && isDevOnline) {
                        retryConnect = false;
                        upgradeMcuFirmware();
                    }
                }
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {

            }

            @Override
            public void onDevInfoUpdate(String devId) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDevice.unRegisterDevListener();
    }

    /**
     * Retry follows the same path as accepting the first prompt: upgrade now if online, else
     * connect and let onStatusChanged start it.
     */
    private void displayUpgradeNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View noticedialog = LayoutInflater.from(this).inflate(R.layout.upgrade_info, null);
        Button cancel = noticedialog.findViewById(R.id.cancelUpgradBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeInfoDialog.dismiss();
            }
        });
        Button retry = noticedialog.findViewById(R.id.retryUpgradButton);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDevOnline) {
                    upgradeInfoDialog.dismiss();
                    upgradeMcuFirmware();
                } else {
                    upgradeInfoDialog.dismiss();
                    retryConnect = true;
                    List<BleConnectBuilder> connectBuilders = new ArrayList<>();
                    BleConnectBuilder connectBuilder = new BleConnectBuilder();
                    connectBuilder.setDevId(SettingActivity.this.deviceId);
                    connectBuilders.add(connectBuilder);
                    TuyaHomeSdk.getBleManager().connectBleDevice(connectBuilders);
                }

            }
        });
        // The custom view is set on the window after show(), because the AlertDialog installs its
        // own content when it is first shown and would replace a view set earlier.
        upgradeInfoDialog = builder.create();
        upgradeInfoDialog.show();

        upgradeInfoDialog.getWindow().setContentView(noticedialog);
    }

    /**
     * Returns true when the path already exists, even as a plain file, or when mkdir creates it.
     * mkdir creates only the last path segment, so a missing parent gives false.
     */
    boolean isFolderExists(String strFolder)
    {
        File file = new File(strFolder);

        if (!file.exists())
        {
            if (file.mkdir())
            {
                return true;
            }
            else
                return false;
        }
        return true;
    }

    private void downloadMcuFirmware() {
        // Set before the request so the dp listener treats the upgrade as running from the start
        // of the download.
        startUpgradeMcu = true;
        OkHttpClient client = new OkHttpClient();
        //发送请求获取固件文件
        final Request request = new Request.Builder()
                .url(mcuUrl)//下载连接
                .addHeader("Connection", "close")
                .build();
        Call call = client.newCall(request);

        // OkHttp calls these callbacks on a background thread, which is why the failure path hops
        // to the UI thread.
        call.enqueue(new Callback() {
                         @Override
                         public void onFailure(Call call, IOException e) {
                             e.printStackTrace();
                             // Ends the upgrade as a failed OTA does, on the main thread.
                             runOnUiThread(() -> {
                                 startUpgradeMcu = false;
                                 upgradeDialog.dismiss();
                                 Toast.makeText(SettingActivity.this, "固件更新失败", Toast.LENGTH_LONG).show();
                                 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                             });
                         }

                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             // An error status carries no firmware.
                             if (!response.isSuccessful()) {
                                 response.close();
                                 // Routing through onFailure gives an error status the same
                                 // cleanup as a network failure.
                                 onFailure(call, new IOException("HTTP " + response.code()));
                                 return;
                             }
                             InputStream is = null;
                             byte[] buf = new byte[2048];
                             int len = 0;
                             FileOutputStream fos = null;
                             // 储存下载文件的目录
                             String savePath = new File(getFilesDir(), "xzbot").getAbsolutePath();
                             boolean isFolderDirExists = isFolderExists(savePath);
                             try {
                                 is = response.body().byteStream();
                                 long total = response.body().contentLength();
                                 // The name comes from the URL's last segment; a URL ending in
                                 // /fw/mcu.bin saves mcu.bin. FileOutputStream truncates any
                                 // existing file with that name.
                                 File file = new File(savePath, mcuUrl.substring(mcuUrl.lastIndexOf("/") + 1));

                                 fos = new FileOutputStream(file);


                                 // Copies in 2048-byte chunks until read returns -1 at end of
                                 // stream.
                                 while ((len = is.read(buf)) != -1) {
                                     fos.write(buf, 0, len);

                                 }
                                 fos.flush();
                                 // 下载完成
                                 mcuPath = file.getPath();
                                 DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
                                 // The OTA is addressed by the device bean's uuid and reads the
                                 // firmware from the saved path, not from the HTTP stream.
                                 TuyaHomeSdk.getBleManager().startBleOta(deviceBean.getUuid(), 1, newVersion, mcuPath, new OnBleUpgradeListener() {
                                     @Override
                                     public void onUpgrade(int percent) {
                                         Log.d(TAG, "percent:"+percent);
                                         // Each reported percent replaces the value on the
                                         // dialog's progress circle.
                                         progressView.setValue(percent);
                                     }

                                     @Override
                                     public void onSuccess() {
                                         adapter.setNeedMcuUpdate(false);
                                         upgradeDialog.dismiss();
                                         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                         // After a successful upgrade the settings screen closes.
                                         finish();
                                     }

                                     @Override
                                     public void onFail(String code, String errorMsg) {
                                         Log.d(TAG, "errorMsg:"+errorMsg);
                                         startUpgradeMcu = false;
                                         upgradeDialog.dismiss();
                                         Toast.makeText(SettingActivity.this, "固件更新失败", Toast.LENGTH_LONG).show();

                                         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                         // Cancels the BLE OTA for the same uuid after the dialog
                                         // and keep-awake flag are cleared.
                                         TuyaHomeSdk.getBleManager().cancelBleOta(deviceBean.getUuid());
                                     }
                                 });

                             } catch (Exception e) {
                                 // Any exception while saving the file or starting the OTA goes
                                 // through the same cleanup as a network failure.
                                 onFailure(call, new IOException(e));
                             } finally {
                                 // The streams are closed whatever happened, and errors from close
                                 // are ignored. The OTA only needs the file path, so closing them
                                 // does not affect it.
                                 try {
                                     if (is != null)
                                         is.close();
                                 } catch (IOException e) {
                                 }
                                 try {
                                     if (fos != null)
                                         fos.close();
                                 } catch (IOException e) {
                                 }
                             }
                         }
                     }
        );


    }
    /**
     * True from the start of a download until the download or the OTA fails; the dp listener only
     * reacts while it is true.
     */
    private boolean startUpgradeMcu = false;
    /**
     * Set when an upgrade waits on a BLE reconnect; cleared by onStatusChanged when the device
     * comes online.
     */
    private boolean retryConnect = false;
    /**
     * Each call builds a new progress dialog and stores it in the fields, so later callbacks
     * update and dismiss the current one.
     */
    private void upgradeMcuFirmware() {
        // Keeps the screen awake through download and OTA. The flag is cleared when the OTA
        // succeeds or when the download or the OTA fails.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View upgradeDialogView = LayoutInflater.from(this).inflate(R.layout.upgrade_device, null);
        progressView = upgradeDialogView.findViewById(R.id.circleView);
        upgradeDialog = builder.create();

        upgradeDialog.show();
        // Touches outside the dialog no longer close it; the back key is not changed here.
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.getWindow().setContentView(upgradeDialogView);
        upgradeDialog.getWindow().setBackgroundDrawableResource(R.color.clearColor);
        // Starts the circle's spinning animation before the download begins.
        progressView.spin();
        downloadMcuFirmware();
    }

    final Handler handler = new Handler();
    private float progress = 0;
    /**
     * Steps the progress circle by 5 every 500 ms. From 0 it shows 0, 5, …, 100 over 21 runs,
     * about 10 s; progress then becomes 105, which is above 100, so the next run dismisses the
     * dialog instead of rescheduling.
     */
    private Runnable runnable=new Runnable(){
        @Override
        public void run() {
            progressView.setValue(progress);
            progress += 5;
            if (progress > 100) {
                upgradeDialog.dismiss();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Shows the accept/refuse upgrade prompt; the type argument is not read here.
     */
    private void showOtaAlert(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.upgrade_layout, null);
        Button upgradButton = layout.findViewById(R.id.upgradButton);
        Button refuseUpgradBtn = layout.findViewById(R.id.refuseUpgradBtn);
        Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        upgradButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isDevOnline) {
                    upgradeMcuFirmware();
                } else {
                    // Offline: ask the SDK to connect and let onStatusChanged start the upgrade
                    // once the device is online.
                    retryConnect = true;
                    List<BleConnectBuilder> connectBuilders = new ArrayList<>();
                    BleConnectBuilder connectBuilder = new BleConnectBuilder();
                    connectBuilder.setDevId(SettingActivity.this.deviceId);
                    connectBuilders.add(connectBuilder);
                    TuyaHomeSdk.getBleManager().connectBleDevice(connectBuilders);
                }
            }
        });
        refuseUpgradBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns 9 if any entry has type 9 and upgrade status 1, else -1. An empty list gives -1; a
     * list with one type-9, status-1 entry gives 9.
     */
    private int getUpgradeType(List<UpgradeInfoBean> deviceUpgradeBeans) {
        int currentType = -1;
        for (UpgradeInfoBean bean : deviceUpgradeBeans) {
            if (bean.getType() == 9 && bean.getUpgradeStatus() == 1) {
                currentType = bean.getType();
            }
        }
      return currentType;
    }

}
