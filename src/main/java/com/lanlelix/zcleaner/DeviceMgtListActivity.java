/*
 * Lists the devices of the home whose id HomeModel.getCurrentHome returns. Each time the screen
 * resumes, it reloads that home's details, hands the device list and the intent's type value to
 * the adapter, and asks the BLE manager to connect every listed device. The empty-state layout is
 * shown when the list is empty and hidden otherwise. Its add button and the toolbar add button
 * both open MainActivity. The adapter's device listeners are released in onDestroy.
 */
package com.lanlelix.zcleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlelix.zcleaner.model.DeviceMgtAdapter;
import com.lanlelix.zcleaner.model.HomeModel;
import com.tuya.smart.android.ble.builder.BleConnectBuilder;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceMgtListActivity extends AppCompatActivity {

    /**
     * Rebuilt on each successful load with one connect builder per device id.
     */
    List<BleConnectBuilder> mList = new ArrayList<>();
    public DeviceMgtAdapter adapter;
    private LinearLayout nodevLayout;
    /**
     * Read once from the "type" extra, 0 when absent, and passed to every setData call.
     */
    int type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_list);

        ImageButton navAddBtn = findViewById(R.id.navAddBtn);
        navAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceMgtListActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        nodevLayout = findViewById(R.id.nodevLayout);
        Button addDevBtn = nodevLayout.findViewById(R.id.addDevBtn);
        addDevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceMgtListActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        Intent intent = getIntent();
        type = intent.getIntExtra("type",0);



        RecyclerView rv = findViewById(R.id.rvList);
        rv.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new DeviceMgtAdapter();
        rv.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreate refreshes the list each time the screen comes back,
        // for example after returning from MainActivity.
        super.onResume();
        TuyaHomeSdk.getUserInstance().isLogin();
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {

                    ArrayList<DeviceBean> deviceBeans = (ArrayList<DeviceBean>) bean.getDeviceList();

                    //通过size来判断是否展示提示图片
                    if (deviceBeans.size()==0){
                        // An empty list still goes to the adapter, so rows from an earlier load
                        // are replaced, and no BLE connect is requested.
                        nodevLayout.setVisibility(View.VISIBLE);
                        adapter.setData(deviceBeans, type);
                        adapter.notifyDataSetChanged();
                    }else{
                        // INVISIBLE hides the empty-state layout but, unlike GONE, keeps its space
                        // in the layout.
                        nodevLayout.setVisibility(View.INVISIBLE);
                        adapter.setData(deviceBeans,type);
                        adapter.notifyDataSetChanged();
                        // Clearing first keeps builders from an earlier resume out of this connect
                        // request.
                        mList.clear();
                        for(int i = 0;i<deviceBeans.size();i++){
                            BleConnectBuilder bleConnectBuilder = new BleConnectBuilder();
                            bleConnectBuilder.setDevId(deviceBeans.get(i).devId);
                            mList.add(bleConnectBuilder);
                        }
                        TuyaHomeSdk.getBleManager().connectBleDevice(mList);
                    }


                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                    // A load error leaves the list as it was and only shows a toast.
                    Toast.makeText(DeviceMgtListActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unRegisterDevListeners();
    }
}
