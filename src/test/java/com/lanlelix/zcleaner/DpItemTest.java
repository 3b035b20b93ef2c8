/*
 * Tests the two data-point row views on their own, built from ROBOT's schema. The boolean row
 * sends the opposite value when the switch is released and shows it only if the send succeeds. The
 * text row sends its whole text only on the Done action. Both checks use data point 101, whose
 * rows send nothing.
 */
package com.lanlelix.zcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;

import com.lanlelix.zcleaner.view.DpBooleanItem;
import com.lanlelix.zcleaner.view.DpCharTypeItem;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaCloud;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DpItemTest extends RobotTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The device handle the rows send through.
     */
    private final ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(ROBOT);

    private static SchemaBean schema(String id) {
        return TuyaHomeSdk.getDataInstance().getSchema(ROBOT).get(id);
    }

    /**
     * Only an up event is sent; running the looper lets the posted click and the send callbacks
     * run.
     */
    private static void lift(Switch view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    @Test
    public void booleanItemSendsOppositeAndShowsItOnSuccessOnly() {
        Switch sw = new DpBooleanItem(context, schema("1"), true, device).findViewById(R.id.swDp);
        lift(sw);
        // Not yet connected, the send fails with an error toast and the switch stays on.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Activate error-->"));
        assertTrue(sw.isChecked());
        connect(ROBOT);
        Map<String, Object> sent = TuyaCloud.robot(ROBOT).dps;
        lift(sw);
        // Once connected, releasing the switch sends false, the opposite of the starting true, and
        // the switch turns off.
        assertEquals(false, sent.get("1"));
        assertFalse(sw.isChecked());

        DpBooleanItem readOnly = new DpBooleanItem(context, schema("101"), false, device);
        assertEquals("固件升级状态", text(readOnly, R.id.tvDpName));
        lift(readOnly.findViewById(R.id.swDp));
        // The row for data point 101 sends nothing when its switch is released.
        assertFalse(sent.containsKey("101"));
    }

    @Test
    public void charItemSendsWholeTextOnDoneOnly() {
        connect(ROBOT);
        Map<String, Object> sent = TuyaCloud.robot(ROBOT).dps;
        DpCharTypeItem item = new DpCharTypeItem(context, schema("2"), "z_mode", device);
        assertEquals("清扫模式", text(item, R.id.tvDpName));
        EditText editText = item.findViewById(R.id.etDp);
        assertEquals("z_mode", editText.getText().toString());
        editText.setText("n_mode");
        // The Next action sends nothing; only Done sends the field's full text.
        editText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle(0);
        assertTrue(sent.isEmpty());
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(0);
        assertEquals("n_mode", sent.get("2"));

        EditText readOnly = new DpCharTypeItem(context, schema("101"), "x", device).findViewById(R.id.etDp);
        readOnly.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(0);
        // The row for data point 101 sends nothing on Done either.
        assertFalse(sent.containsKey("101"));
    }
}
