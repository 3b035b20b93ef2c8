/*
 * Tests the control screen. open adds the robots, connects ROBOT and keeps that robot's received
 * data-point map as sent, so each check reads what the app sent. The centre icon is read through
 * reflection on the menu view's coreMenuDrawable. Robot reports go in through TuyaCloud to check
 * what the screen shows, and they are expected to send nothing back.
 */
package com.lanlelix.zcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dlong.rep.dlroundmenuview.DLRoundMenuView;
import com.tuya.smart.home.sdk.TuyaCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ControlTest extends RobotTest {
    private DeviceMgtControlActivity activity;
    private DLRoundMenuView pad;
    private RadioGroup modes;
    /**
     * The robot's live map, so sends made after open appear in it without fetching it again.
     */
    private Map<String, Object> sent;
    private ActivityController<DeviceMgtControlActivity> controller;

    private void open(String deviceId, String modeStr, String workState) {
        addRobots();
        connect(ROBOT);
        sent = TuyaCloud.robot(ROBOT).dps;
        Intent intent = new Intent().putExtra("deviceId", deviceId).putExtra("modeStr", modeStr).putExtra("workState", workState);
        controller = Robolectric.buildActivity(DeviceMgtControlActivity.class, intent).setup();
        // Tells the activity its window has focus, as after it is first shown on a device.
        controller.windowFocusChanged(true);
        activity = controller.get();
        pad = activity.findViewById(R.id.dl_rmv);
        modes = activity.findViewById(R.id.radiogroup);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, and meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger's tap: down and up, then the posted click runs. */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        // Running the looper lets the click that the view posts on ACTION_UP take place.
        idle(0);
    }

    private void tapPad(float dx, float dy) {
        // Sends only an up event at the centre plus an offset of dx or dy times a fifth of twice
        // the size. On a 400 px pad, dx 1 gives x = 200 + 160 = 360, inside the right part, while
        // 0 and 0 hits the centre.
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f + dx * pad.getWidth() / 2.5f, pad.getHeight() / 2f + dy * pad.getHeight() / 2.5f);
        idle(0);
    }

    private int centre() throws Exception {
        Drawable drawable = (Drawable) field(pad, "coreMenuDrawable");
        // 0 means no centre icon is set; otherwise this is the resource id the drawable was made
        // from.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void centreStartsAndPausesOnlyWhileOnline() throws Exception {
        open(ROBOT, null, null);
        tapPad(0, 0);
        // The first centre tap sends data point 1 as true and shows the pause icon; the second
        // sends false and shows the start icon.
        assertEquals(true, sent.get("1"));
        assertEquals(R.mipmap.center_pause, centre());
        tapPad(0, 0);
        assertEquals(false, sent.get("1"));
        assertEquals(R.mipmap.start, centre());

        // zbot0002 was added but not connected, so the tap gives an offline toast and sets no
        // centre icon.
        open("zbot0002", null, null);
        tapPad(0, 0);
        assertEquals("机器不在线", ShadowToast.getTextOfLatestToast());
        assertEquals(0, centre());
    }

    @Test
    public void padPartsSendDirections() {
        open(ROBOT, null, null);
        String[] directions = {"forward", "turn_right", "backward", "turn_left"};
        // Unit offsets for up, right, down and left, in the same order as the directions sent as
        // data point 4.
        float[][] parts = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (int i = 0; i < 4; i++) {
            tapPad(parts[i][0], parts[i][1]);
            assertEquals(directions[i], sent.get("4"));
        }
    }

    @Test
    public void tappedModeIsSentButCheckedModeIsNot() {
        open(ROBOT, "n_mode", "true");
        // The modeStr extra n_mode checks the third button when the screen opens.
        assertEquals(R.id.btn_3, modes.getCheckedRadioButtonId());
        TuyaCloud.robot(ROBOT).report("{\"2\":\"z_mode\"}");
        idle(0);
        assertEquals(R.id.btn_2, modes.getCheckedRadioButtonId());
        // A mode checked by a robot report or by the extra must not be sent back, so nothing has
        // been sent yet.
        assertTrue(sent.isEmpty());
        String[] names = {"zn_mode", "z_mode", "n_mode"};
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3};
        for (int i = 0; i < 3; i++) {
            tap(activity.findViewById(buttons[i]));
            // Only a finger tap on a mode button sends its name as data point 2.
            assertEquals(names[i], sent.get("2"));
        }
    }

    @Test
    public void stopAndPauseClearModeAndSwitchOff() throws Exception {
        open(ROBOT, "zn_mode", "true");
        assertEquals(R.mipmap.center_pause, centre());
        View stop = activity.findViewById(R.id.stopBtn);
        touch(stop, MotionEvent.ACTION_DOWN, 1, 1);
        // The stop button dims to half alpha while held and returns to full alpha on release.
        assertEquals(0.5f, stop.getAlpha(), 0);
        touch(stop, MotionEvent.ACTION_UP, 1, 1);
        idle(0);
        assertEquals(1f, stop.getAlpha(), 0);
        // -1 means no mode button is checked.
        assertEquals(-1, modes.getCheckedRadioButtonId());
        assertEquals(false, sent.get("1"));
        assertEquals(R.mipmap.start, centre());
        // Checks a mode in code so the pause tap has a mode to clear.
        modes.check(R.id.btn_2);
        tap(activity.findViewById(R.id.pauseBtn));
        assertEquals(-1, modes.getCheckedRadioButtonId());
        assertEquals(false, sent.get("1"));
        assertEquals(R.mipmap.start, centre());
    }

    @Test
    public void robotReportsSetWorkAndMode() throws Exception {
        open(ROBOT, null, null);
        TuyaCloud.Robot robot = TuyaCloud.robot(ROBOT);
        robot.report("{\"1\":true}");
        robot.report("{\"2\":\"zn_mode\"}");
        idle(0);
        assertEquals(R.mipmap.center_pause, centre());
        assertEquals(R.id.btn_1, modes.getCheckedRadioButtonId());
        robot.report("{\"2\":\"unknown\"}");
        idle(0);
        // An unknown mode name unchecks every button.
        assertEquals(-1, modes.getCheckedRadioButtonId());
        robot.report("{\"2\":\"n_mode\"}");
        robot.report("{\"1\":false}");
        idle(0);
        assertEquals(R.mipmap.start, centre());
        assertEquals(-1, modes.getCheckedRadioButtonId());
        // Reports change only what is shown; none of them sends anything to the robot.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void editOpensSettingsAndReturnFinishes() throws Exception {
        open(ROBOT, null, null);
        TextView title = activity.findViewById(R.id.mode_title);
        // The title must use the SourceHanSansCN font.
        assertTrue(shadowOf(title.getTypeface()).getFontDescription().getFamilyName().contains("SourceHanSansCN"));
        activity.findViewById(R.id.editBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ROBOT, intent.getStringExtra("deviceId"));
        activity.findViewById(R.id.returnBtn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen must unregister every device listener it added.
        assertEquals(0, listeners());
    }
}
