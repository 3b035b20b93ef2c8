/*
 * Tests the add-device flow against the robots loaded for each test. The flows covered are adding
 * into a newly created home, adding into a saved home, a scan that finds nothing, and HomeModel
 * saving and clearing the home id.
 */
package com.lanlelix.zcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlelix.zcleaner.model.HomeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddDeviceTest extends RobotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks add, then runs the looper 3000 ms, the scan window, so the delayed activation and its
     * callbacks have run before the checks.
     */
    private MainActivity add() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.addBtn).performClick();
        idle(3000);
        return activity;
    }

    @Test
    public void addsRobotsToNewHomeAndListsThem() {
        MainActivity activity = add();
        // Zero means no home, so a non-zero id shows that the click created and saved a home.
        assertNotEquals(0, HomeModel.getCurrentHome(activity));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        DeviceMgtListActivity list = Robolectric.buildActivity(DeviceMgtListActivity.class, next).setup().get();
        idle(0);
        RecyclerView rv = list.findViewById(R.id.rvList);
        // Two rows show that both robots in range were activated into the new home.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.nodevLayout).getVisibility());
        assertEquals("扫地机器人 A", text(row(rv, 0), R.id.tvDeviceName));
        // A row first reads offline and reads online only after the looper has run 500 ms more.
        assertEquals("离线", text(row(rv, 0), R.id.tvDeviceStatus));
        idle(500);
        assertEquals("在线", text(row(rv, 0), R.id.tvDeviceStatus));
    }

    @Test
    public void addsToSavedHomeThenTellsWhenNoneInRange() {
        long home = emptyHome();
        // The first add uses the home that emptyHome saved, so the saved id stays the same.
        assertTrue(add().isFinishing());
        assertEquals(home, HomeModel.getCurrentHome(app));
        // Drops the list screen started by the first add, so the null check below sees only what
        // the second add started.
        shadowOf(app).clearNextStartedActivities();
        MainActivity activity = add();
        // The second scan finds no robot, so the add screen shows a toast, starts nothing, stays
        // open and enables its button again.
        assertEquals("未发现设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.addBtn).isEnabled());
    }

    @Test
    public void homeModelKeepsAndForgetsTheHome() {
        // With nothing saved, getCurrentHome reads 0 and checkHomeId reports no home.
        assertFalse(HomeModel.INSTANCE.checkHomeId(app));
        HomeModel.INSTANCE.setCurrentHome(app, 42);
        assertEquals(42, HomeModel.getCurrentHome(app));
        assertTrue(HomeModel.INSTANCE.checkHomeId(app));
        HomeModel.INSTANCE.clear(app);
        assertEquals(0, HomeModel.getCurrentHome(app));
        assertFalse(HomeModel.INSTANCE.checkHomeId(app));
    }
}
