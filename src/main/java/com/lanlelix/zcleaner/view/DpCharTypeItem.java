/*
 * A row widget for a string data point that shows its schema name and an edit field preset to
 * value. When the schema mode contains "w", pressing Done on the keyboard publishes the field's
 * whole text as the point's new value. The device instance is used only for that publish.
 */
package com.lanlelix.zcleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lanlelix.zcleaner.R;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.HashMap;
import java.util.Map;

public class DpCharTypeItem extends FrameLayout {
    private final String TAG = "MeshDpCharTypeItem";
    public DpCharTypeItem(Context context, AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, String value, ITuyaDevice device) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.device_mgt_item_dp_char_type, this);
        TextView tvDpName = findViewById(R.id.tvDpName);
        tvDpName.setText(schemaBean.name);
        EditText etDp = findViewById(R.id.etDp);
        etDp.setText(value);
        // Without "w" no editor listener is set, so Done sends nothing.
        if (schemaBean.mode.contains("w")) {
            // Returning true for every action marks it as handled, so the editor's default
            // handling is skipped even for actions other than Done.
            etDp.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Map<String, Object> dpItem = new HashMap<>();
                    // The text is sent as is. For example, typing "abc" sends {"<id>":"abc"}, and
                    // an empty field sends "".
                    dpItem.put(schemaBean.id, etDp.getText().toString());
                    device.publishDps(JSONObject.toJSONString(dpItem), new IResultCallback() {
                        // The field keeps the typed text either way; a failure is shown as in
                        // DpBooleanItem.
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(context, "Activate error-->" + error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess() {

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
    public DpCharTypeItem(Context context, AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, String value, ITuyaDevice device, int mask) {
        this(context, attrs, defStyleAttr, schemaBean, value, device);
    }

    /**
     * Uses defStyleAttr 0.
     */
    public DpCharTypeItem(Context context, AttributeSet attrs, SchemaBean schemaBean, String value, ITuyaDevice device) {
        this(context, attrs, 0, schemaBean, value, device);
    }

    /**
     * For code-only creation, with no attributes and defStyleAttr 0.
     */
    public DpCharTypeItem(Context context,  SchemaBean schemaBean, String value, ITuyaDevice device) {
        this(context, null, 0, schemaBean, value, device);
    }
}
