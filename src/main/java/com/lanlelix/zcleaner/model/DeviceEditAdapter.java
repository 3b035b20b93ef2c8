/*
 * A fixed three-row settings list for one device. Row 0 opens the FAQ screen, row 1 shows the
 * device ID with a copy button, and row 2 shows the firmware upgrade state. The host sets the
 * flag, the ID and the callback through the setters. Bind and click code read those fields, so the
 * view-type choice and the bind casts must agree on which layout each position gets.
 */
package com.lanlelix.zcleaner.model;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlelix.zcleaner.FaqActivity;
import com.lanlelix.zcleaner.R;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

public class DeviceEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<DeviceBean> getData() {
        return data;
    }

    public final void setData(ArrayList<DeviceBean> data) {
        this.data = data;
    }

    /**
     * Called only when row 2 is tapped while update is true. If it is null, such taps do nothing.
     */
    private onStartOTA onOta;
    /**
     * Read both when binding row 2 (icon or info text) and when row 2 is clicked. The setters do
     * not notify, so the row's look changes only after the next rebind.
     */
    public boolean update = false;
    /**
     * Shown in row 1 and copied by its button. The click reads the field at tap time, so a new ID
     * is copied even before the row is rebound.
     */
    public String deviceID = "";
    public ArrayList<DeviceBean> data = new ArrayList<>();
    public void setNeedMcuUpdate(boolean update){
        this.update = update;
    }
    public void setDeviceID(String id){
        this.deviceID = id;
    }
    public void setOnStartOTA(onStartOTA onOta){
        this.onOta = onOta;
    }
    /**
     * Holder for the device_info_item layout, used by rows 0 and 2.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDeviceName;
        private final ImageView tvStatus;
        private final TextView tvInfo;

        public ViewHolder(View view) {
            super(view);
            tvDeviceName = view.findViewById(R.id.tvDeviceName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvInfo = view.findViewById(R.id.tvInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes only from position 1 (see getItemViewType).
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_id_item,parent,false);
            DeviceIDViewHolder vh = new DeviceIDViewHolder(v);
            // Attached once per holder when it is created. It reads deviceID when clicked, not
            // when bound.
            vh.copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null,deviceID));
                    Toast.makeText(v.getContext(),"已复制",Toast.LENGTH_LONG).show();
                }
            });
            return vh;
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_info_item,parent,false);
            ViewHolder vh = new ViewHolder(v);
            // The position is looked up at click time because a type-1 holder may be reused
            // between rows 0 and 2. Row 1 never gets this holder type.
            vh.itemView.setOnClickListener(v1 -> {
                if(vh.getAdapterPosition()==0){//FAQ点击
                    Intent intent = new Intent(v1.getContext(), FaqActivity.class);
                    v1.getContext().startActivity(intent);
                }else  if(vh.getAdapterPosition()==2){//固件升级点击
                    // The tap is ignored when no update is flagged or no listener is set.
                    if(update){
                        if(onOta!=null){
                            onOta.startDeviceOTA();
                        }
                    }
                }
            });
            return vh;
        }

    }

    static class DeviceIDViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDeviceName;
        private final TextView deviceIDTv;
        private final Button copyBtn;

        public DeviceIDViewHolder(View view) {
            super(view);
            tvDeviceName = view.findViewById(R.id.tvDeviceName);
            deviceIDTv = view.findViewById(R.id.deviceIdLB);
            copyBtn = view.findViewById(R.id.copyBtn);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType: positions 0 and 2 are type 1 (ViewHolder) and
        // position 1 is type 0 (DeviceIDViewHolder). Changing one without the other throws
        // ClassCastException.
        if(position==0){
            ViewHolder vh = (ViewHolder)holder;
            vh.tvDeviceName.setText(R.string.dev_faq);
            // Both views are hidden here, and row 2 sets both explicitly, because the same holder
            // can move between rows 0 and 2.
            vh.tvStatus.setVisibility(View.INVISIBLE);
            vh.tvInfo.setVisibility(View.INVISIBLE);
        }
        else if(position==1){
            DeviceIDViewHolder vh = (DeviceIDViewHolder)holder;
            vh.tvDeviceName.setText(R.string.dev_id_title);
            vh.deviceIDTv.setText(deviceID);
        }
        else {
            ViewHolder vh = (ViewHolder)holder;
            vh.tvDeviceName.setText(R.string.dev_upgrade);
            // When update is true, the new-version icon shows and the info text hides; when false,
            // the reverse.
            if(update){
                vh.tvStatus.setImageResource(R.mipmap.new_ver);
                vh.tvStatus.setVisibility(View.VISIBLE);
                vh.tvInfo.setVisibility(View.INVISIBLE);
            }else {
                vh.tvInfo.setVisibility(View.VISIBLE);
                vh.tvStatus.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always three rows, whatever data holds.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 1 gives 0, and positions 0 and 2 give 1.
        if(position==1)
            return 0;
        return 1;
    }

    /**
     * Implemented by the host to begin the device upgrade when row 2 is tapped.
     */
    public interface onStartOTA{
        void startDeviceOTA();
    }
}
