package com.lanlelix.zcleaner;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlelix.zcleaner.model.HomeModel;
import com.tuya.smart.android.ble.builder.BleConnectBuilder;
import com.tuya.smart.home.sdk.TuyaCloud;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Helpers of the job tests: each starts with the robots of stubs/robots.json and no home. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobotTest {
    static final String ROBOT = "zbot0001";

    @Before
    public void resetCloud() {
        TuyaCloud.reset();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Adds the robots in range to a new current home through the add-device screen. */
    static void addRobots() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.addBtn).performClick();
        idle(3000);
    }

    /** Creates an empty home through the SDK and saves it as the current one. */
    static long emptyHome() {
        TuyaHomeSdk.getHomeManagerInstance().createHome("家", 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                HomeModel.INSTANCE.setCurrentHome(RuntimeEnvironment.getApplication(), bean.getHomeId());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
        idle(0);
        return HomeModel.getCurrentHome(RuntimeEnvironment.getApplication());
    }

    /** Lays the list out and gives the row at position. */
    static View row(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** How many device listeners the app holds registered with the SDK. */
    static int listeners() throws ReflectiveOperationException {
        Field field = TuyaCloud.class.getDeclaredField("devices");
        field.setAccessible(true);
        return ((List<?>) field.get(null)).size();
    }

    static void connect(String devId) {
        TuyaHomeSdk.getBleManager().connectBleDevice(Collections.singletonList(new BleConnectBuilder().setDevId(devId)));
        idle(500);
    }
}
