/*
 * Drives one cleaning robot from a round joystick, a centre start/pause button, stop and pause
 * buttons and a three-option mode radio group. Each control becomes a one-entry data-point map,
 * serialized to JSON with fastjson and published through the device handle. The map keys are the
 * ids of the switch_go, mode and direction_control schema entries found in onCreate. A device
 * listener feeds data points "1" (work state) and "2" (mode) back into isWorking, the centre icon
 * and the radio group, and the intent's modeStr and workState extras seed that same state at
 * start. The handle is created in onCreate before any button can publish, and its listener is
 * removed in onDestroy.
 */
package com.lanlelix.zcleaner;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.dlong.rep.dlroundmenuview.DLRoundMenuView;
import com.dlong.rep.dlroundmenuview.Interface.OnMenuClickListener;
import com.lanlelix.zcleaner.tool.MyOnTouchListener;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceMgtControlActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "DeviceMgtControlActivity";
    DLRoundMenuView dlRoundMenuView;//摇杆按钮
    ITuyaDevice mDevice;
    /**
     * Mirrors the device's switch_go state. It picks the centre icon (pause when true, start when
     * false) and decides what the next centre tap sends.
     */
    private boolean isWorking = false;
    private String currentMode;
    /**
     * Schema entries matched by code in onCreate. Each stays null when the device schema has no
     * such code, and the matching sender then returns without publishing.
     */
    private SchemaBean switch_goBean,cleanModeBean,ctrlDirBean;
    private Typeface regulartf;
    private RadioGroup radioGroup;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Width and height are read here, after the first layout pass, because in onCreate they
        // would still be 0. This also runs again on every focus change.
        super.onWindowFocusChanged(hasFocus);
        //获取摇杆整体视图
        ConstraintLayout joystickLayout = findViewById(R.id.joystickLayout);
        //获取按钮背景视图
        ImageView joystickBG = joystickLayout.findViewById(R.id.joystick_bg);
        //通过存在的视图进行LayoutParams对象的实例化(拿到xml中对应View的位置信息)
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) joystickBG.getLayoutParams();
        float floatHeight;
        //获取整体视图的宽和高
        int layoutWidth =  joystickLayout.getWidth();
        int layoutHeight =  joystickLayout.getHeight();
        // The background takes 85% of the shorter side so it fits both ways. For example, a
        // 1000×600 layout sets percentHeight 0.85 and gives floatHeight 510.
        if(layoutWidth>layoutHeight){
            //按较短的一边设置按钮背景视图的比例
            constraintLayoutParams.matchConstraintPercentHeight = 0.85f;
            floatHeight = layoutHeight * 0.85f;
        }else{
            constraintLayoutParams.matchConstraintPercentWidth = 0.85f;
            floatHeight = layoutWidth * 0.85f;
        }
        //重新设置按钮背景视图
        joystickBG.setLayoutParams(constraintLayoutParams);
        // The centre button's radius is a quarter of the background's side, so 510 gives 127.5.
        dlRoundMenuView.setCoreMenuRoundRadius(floatHeight * (1.0f / 4.0f));
    }

    /**
     * The centre button (isBtn) sends the opposite of isWorking to switch_go, the stop and pause
     * buttons send off. isWorking takes the sent value only on success, so a failed publish leaves
     * the icon unchanged. Does nothing if the schema has no switch_go.
     */
    private void pressStart(boolean isBtn){
        if(switch_goBean == null)return;
        Map<String, Object> map = new HashMap<>();

        // Example: a centre tap while isWorking is false sends true, and while it is true sends
        // false. With isBtn false the value is always false.
        boolean working = isBtn && !isWorking;
        map.put(switch_goBean.getId(), working);

        mDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
            @Override
            public void onSuccess() {
                // working was captured when the publish started, so a tap made meanwhile cannot
                // change what this callback stores.
                isWorking = working;
                dlRoundMenuView.
                        setCoreMenuDrawable(isWorking?getResources().
                                getDrawable(R.mipmap.center_pause):getResources().getDrawable(R.mipmap.start));
            }

            @Override
            public void onError(String code, String error) {
                // Every publish error shows the same offline message, whatever the code.
                Toast.makeText(DeviceMgtControlActivity.this,"机器不在线",Toast.LENGTH_LONG).show();
                // 失败的回调
            }
        });

    }

    /**
     * Publishes modeStr as the value of the mode data point. Success changes no local state, and
     * errors are only logged.
     */
    private void setCleanMode(String modeStr){
        if(cleanModeBean == null)return;
        Map<String, Object> map = new HashMap<>();
        Set<String> set = SchemaMapper.toEnumSchema(cleanModeBean.property).range;
        List<String> mList = new ArrayList<>();
        mList.addAll(set);
        map.put(cleanModeBean.id, modeStr);

        mDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
            @Override
            public void onSuccess() {
                // 成功的回调
            }

            @Override
            public void onError(String code, String error) {
                Log.e("MeshDpEnumItem", code + " --> " + error);
            }
        });

    }

    /**
     * Sends one direction string per joystick tap, in the same way as setCleanMode, with errors
     * only logged.
     */
    private void controlCleanDir(String dirStr){
        if(ctrlDirBean == null)return;
        Map<String, Object> map = new HashMap<>();
        Set<String> set = SchemaMapper.toEnumSchema(ctrlDirBean.property).range;
        List<String> mList = new ArrayList<>();
        mList.addAll(set);
        map.put(ctrlDirBean.id, dirStr);

        mDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
            @Override
            public void onSuccess() {
                // 成功的回调
            }

            @Override
            public void onError(String code, String error) {
                Log.e("MeshDpEnumItem", code + " --> " + error);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.control_zbot);

        radioGroup = findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        String deviceId = getIntent().getStringExtra("deviceId");
        String mode = getIntent().getStringExtra("modeStr");
        String workState = getIntent().getStringExtra("workState");

        // An unrecognised mode string leaves the group unchecked but is still stored in
        // currentMode.
        if(mode != null){
            if(mode.equals("z_mode")){
                radioGroup.check(R.id.btn_2);
            }else if(mode.equals("n_mode")){
                radioGroup.check(R.id.btn_3);
            }else if(mode.equals("zn_mode")){
                radioGroup.check(R.id.btn_1);
            }
            currentMode =mode;
        }

        //监听DP点状态
        IDevListener mDevListener = new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                // "1" sets the work state and "2" the mode; a payload may carry both.
                Map<String, Object> map = JSONObject.parseObject(dpStr, Map.class);
                // The value is turned into text before parsing, so only true or the string "true"
                // in any case counts as working. Anything else, including null, reads as stopped.
                if(map.containsKey("1")){
                    isWorking = Boolean.parseBoolean(String.valueOf(map.get("1")));

                    dlRoundMenuView.
                            setCoreMenuDrawable(isWorking?getResources().
                                    getDrawable(R.mipmap.center_pause):getResources().getDrawable(R.mipmap.start));
                    // A stopped report also clears the mode selection, just as the stop and pause
                    // buttons do.
                    if(!isWorking)radioGroup.clearCheck();

                }
                if(map.containsKey("2")){
                    currentMode = String.valueOf(map.get("2"));
                    // Unlike onCreate, an unknown mode reported here clears the selection.
                    if(currentMode.equals("z_mode")){
                        radioGroup.check(R.id.btn_2);
                    }else if(currentMode.equals("n_mode")){
                        radioGroup.check(R.id.btn_3);
                    }else if(currentMode.equals("zn_mode")){
                        radioGroup.check(R.id.btn_1);
                    }else{
                        radioGroup.clearCheck();
                    }
                }
            }

            @Override
            public void onRemoved(String devId) {

            }

            @Override
            public void onStatusChanged(String devId, boolean online) {

            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {

            }

            @Override
            public void onDevInfoUpdate(String devId) {

            }
        };
        // The handle and its listener are set up before any click listener exists, so every
        // publish path has a device to publish to.
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        mDevice.registerDevListener(mDevListener);

        //获取每个功能点的对象
        Collection<SchemaBean> schemaList= TuyaHomeSdk.getDataInstance().getSchema(deviceId).values();


        TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

        // Codes are matched exactly, and if the schema repeats a code, the last entry wins.
        for(SchemaBean item :schemaList){
            if(item.code.equals("switch_go")){
                switch_goBean = item;
            }else if(item.code.equals("mode")){
                cleanModeBean = item;
            }else if(item.code.equals("direction_control")){
                ctrlDirBean = item;
            }
        }

        //设置字体

        regulartf = Typeface.createFromAsset(getAssets(),"font/SourceHanSansCN-Regular.otf");

        TextView modeTitle = findViewById(R.id.mode_title);
        modeTitle.setTypeface(regulartf);




        //设置监听
        dlRoundMenuView=findViewById(R.id.dl_rmv);
        dlRoundMenuView.setOnMenuClickListener(new OnMenuClickListener() {
            @Override
            public void OnMenuClick(int position) {
                // -1 为中心按钮，0~3 依次为上、右、下、左
                switch (position) {
                    case -1:
                        pressStart(true);
                        break;
                    case 0:
                        controlCleanDir("forward");

                        break;
                    case 1:
                        controlCleanDir("turn_right");

                        break;
                    case 2:

                        controlCleanDir("backward");

                        break;
                    case 3:
                        controlCleanDir("turn_left");

                        break;
                }
            }
        });

        // A workState extra sets isWorking and the centre icon before any device update arrives.
        // Without it, isWorking stays false and the icon is left unchanged.
        if(workState != null){

            isWorking = Boolean.parseBoolean(workState);

            dlRoundMenuView.setCoreMenuDrawable(isWorking?getResources().getDrawable(R.mipmap.center_pause):getResources().getDrawable(R.mipmap.start));

        }

        //点击事件
        ImageButton returnBtn = findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageButton stopBtn = findViewById(R.id.stopBtn);
        stopBtn.setOnTouchListener(new MyOnTouchListener());
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop and pause do the same thing: clear the mode selection and switch switch_go
                // off.
                radioGroup.clearCheck();
                pressStart(false);
            }
        });

        ImageButton pauseBtn = findViewById(R.id.pauseBtn);
        pauseBtn.setOnTouchListener(new MyOnTouchListener());
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGroup.clearCheck();
                pressStart(false);
            }
        });

        ImageButton editBtn = findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this screen's deviceId on under the same extra key.
                Intent intent = new Intent(DeviceMgtControlActivity.this,SettingActivity.class);
                intent.putExtra("deviceId",deviceId);
                startActivity(intent);
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener registered in onCreate, so device updates no longer reach this
        // destroyed activity's views.
        mDevice.unRegisterDevListener();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only a real tap sends a mode. The check() calls in onCreate and onDpUpdate also fire
        // this listener, but their button is not pressed, so device state is not echoed back to
        // the device. clearCheck() fires it with NO_ID, which names no button.
        boolean pressed = checkedId != View.NO_ID && radioGroup.findViewById(checkedId).isPressed();
        if(!pressed){
            return;
        }
        // Button ids map to mode strings as in the reverse mapping in onCreate and onDpUpdate:
        // btn_1 to zn_mode, btn_2 to z_mode and btn_3 to n_mode.
        switch (checkedId){
            case R.id.btn_1:
                setCleanMode("zn_mode");
                break;
            case R.id.btn_2:
                setCleanMode("z_mode");
                break;
            case R.id.btn_3:
                setCleanMode("n_mode");
                break;
            default:
                break;
        }

    }

}
