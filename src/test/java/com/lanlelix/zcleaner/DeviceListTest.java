/*
 * Tests the device list. An empty home offers adding and shows the added robots when the list
 * resumes, a home the cloud does not know gives a network error, and a row carries the robot's
 * reported state through the ready screen to the control screen.
 */
package com.lanlelix.zcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanlelix.zcleaner.model.HomeModel;
import com.tuya.smart.home.sdk.TuyaCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DeviceListTest extends RobotTest {

    /**
     * Each call takes the next started intent off the queue, so two calls in a row return two
     * different intents.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyHomeOffersAddingAndShowsAddedDeviceOnResume() throws Exception {
        emptyHome();
        ActivityController<DeviceMgtListActivity> controller = Robolectric.buildActivity(DeviceMgtListActivity.class).setup();
        DeviceMgtListActivity list = controller.get();
        idle(0);
        RecyclerView rv = list.findViewById(R.id.rvList);
        // An empty home shows the no-device layout and no rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.nodevLayout).getVisibility());
        assertEquals(0, rv.getAdapter().getItemCount());
        list.findViewById(R.id.navAddBtn).performClick();
        assertEquals(MainActivity.class.getName(), next(list).getComponent().getClassName());
        // The first next call took the nav button's intent, so the next one is this button's.
        list.findViewById(R.id.addDevBtn).performClick();
        MainActivity add = Robolectric.buildActivity(MainActivity.class, next(list)).setup().get();
        add.findViewById(R.id.addBtn).performClick();
        // 3000 ms is the add screen's scan window, after which its activations finish.
        idle(3000);
        // Pausing and resuming makes the list load its devices again.
        controller.pause().resume();
        idle(0);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.nodevLayout).getVisibility());
        controller.pause().resume();
        idle(500);
        // After another resume the list still holds two devices and two registered listeners, so
        // reloading neither duplicates rows nor adds listeners.
        assertEquals(2, list.mList.size());
        assertEquals(2, listeners());
        controller.pause().stop().destroy();
        assertEquals(0, listeners());
    }

    @Test
    public void unknownHomeShowsNetworkError() {
        // No home with id 99 exists in the cloud, so loading it ends in the network-failure toast.
        HomeModel.INSTANCE.setCurrentHome(RuntimeEnvironment.getApplication(), 99);
        Robolectric.setupActivity(DeviceMgtListActivity.class);
        idle(0);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensReadyScreenWhichOpensControlWithReportedState() {
        addRobots();
        DeviceMgtListActivity list = Robolectric.setupActivity(DeviceMgtListActivity.class);
        idle(0);
        RecyclerView rv = list.findViewById(R.id.rvList);
        row(rv, 0).performClick();
        Intent intent = next(list);
        assertEquals(ROBOT, intent.getStringExtra("deviceId"));
        // Before any report the intent carries only the device id, with no mode or work state.
        assertFalse(intent.hasExtra("modeStr") || intent.hasExtra("workState"));
        // The report sets data point 1 to true and data point 2 to z_mode; the next tap passes
        // them on as the strings z_mode and true.
        TuyaCloud.robot(ROBOT).report("{\"1\":true,\"2\":\"z_mode\"}");
        idle(0);
        row(rv, 0).performClick();
        intent = next(list);
        assertEquals(ReadyOptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("z_mode", intent.getStringExtra("modeStr"));
        assertEquals("true", intent.getStringExtra("workState"));

        ReadyOptionActivity ready = Robolectric.buildActivity(ReadyOptionActivity.class, intent).setup().get();
        ViewPager pager = ready.findViewById(R.id.viewPager);
        // Three pages, one per ready_steps entry; the first mentions the power switch.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((TextView) pager.getChildAt(0)).getText().toString().contains("电源"));
        ready.findViewById(R.id.readyBtn).performClick();
        Intent control = next(ready);
        assertEquals(DeviceMgtControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(ROBOT, control.getStringExtra("deviceId"));
        // The ready button passes on all three extras unchanged.
        assertEquals("z_mode", control.getStringExtra("modeStr"));
        assertEquals("true", control.getStringExtra("workState"));
        ready.findViewById(R.id.returnBtn).performClick();
        assertTrue(ready.isFinishing());
    }
}
