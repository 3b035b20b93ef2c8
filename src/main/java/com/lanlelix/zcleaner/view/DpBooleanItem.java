/*
 * A row widget for a boolean data point that shows its schema name and a switch set to dpState.
 * When the schema mode contains "w", each touch on the switch is consumed. On release it publishes
 * the opposite of the shown state to the device, and it flips the switch only once the publish
 * succeeds. Failures show a toast, and the switch stays as it was.
 */
package com.lanlelix.zcleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lanlelix.zcleaner.R;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.HashMap;
import java.util.Map;

public class DpBooleanItem extends FrameLayout {
    private final String TAG = "MeshDpBooleanItem";
    public DpBooleanItem(Context context, AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, boolean dpState, ITuyaDevice device) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.device_mgt_item_dp_boolean, this);
        TextView tvDpName = findViewById(R.id.tvDpName);
        tvDpName.setText(schemaBean.name);
        Switch swDp = findViewById(R.id.swDp);
        swDp.setChecked(dpState);
        // Without "w" no touch listener is set, so touching the switch runs its default local
        // toggle and nothing is published.
        if (schemaBean.mode.contains("w")) {
            // Returning true consumes every touch event, so the switch never toggles itself. Its
            // checked state changes only in onSuccess.
            swDp.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Map<String, Object> dpItem = new HashMap<>();
                    // For example, a checked switch publishes false.
                    Boolean newState = !swDp.isChecked();

                    // Keyed by data point ID, so the JSON looks like {"<id>":false}.
                    dpItem.put(schemaBean.getId(), newState);
                    device.publishDps(JSONObject.toJSONString(dpItem), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(context, "Activate error-->" + error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess() {
                            // Only success updates the display. The callback's thread is whatever
                            // the SDK uses.
                            swDp.setChecked(newState);
                        }
                    });
                }
                return true;
            });
        }
    }

    /**
     * The mask argument is accepted but not passed on.
     */
    public DpBooleanItem(Context context, AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, boolean dpState, ITuyaDevice device, int mask) {
        this(context, attrs, defStyleAttr, schemaBean, dpState, device);
    }

    /**
     * Uses defStyleAttr 0.
     */
    public DpBooleanItem(Context context, AttributeSet attrs, SchemaBean schemaBean, boolean dpState, ITuyaDevice device) {
        this(context, attrs, 0, schemaBean, dpState, device);
    }

    /**
     * For code-only creation, with no attributes and defStyleAttr 0.
     */
    public DpBooleanItem(Context context, SchemaBean schemaBean, boolean dpState, ITuyaDevice device) {
        this(context, null, 0, schemaBean, dpState, device);
    }
}
