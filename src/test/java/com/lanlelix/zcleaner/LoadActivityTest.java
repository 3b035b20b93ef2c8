/*
 * Tests that the splash screen waits and then opens the add screen when no home is saved, or the
 * device list when one is.
 */
package com.lanlelix.zcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanlelix.zcleaner.model.HomeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private Intent splash() {
        Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Nothing is started at 1400 ms and the screen has finished by 1500 ms, so the delay falls
        // in that range.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutHomeOpensAddDevice() {
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void withHomeOpensDeviceList() {
        // Any saved non-zero id, 7 here, sends the app to the list.
        HomeModel.INSTANCE.setCurrentHome(RuntimeEnvironment.getApplication(), 7);
        assertEquals(DeviceMgtListActivity.class.getName(), splash().getComponent().getClassName());
    }
}
