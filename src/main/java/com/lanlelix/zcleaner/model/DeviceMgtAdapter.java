/*
 * Lists devices with their names and online state, and opens ReadyOptionActivity for the tapped
 * one. Binding a row registers a device listener once per device ID. That listener caches the
 * latest values of data points "1" and "2" and rebinds all rows on online or network changes. A
 * click passes the device ID plus any cached values as intent extras. The host must call
 * unRegisterDevListeners to release the listeners.
 */
package com.lanlelix.zcleaner.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lanlelix.zcleaner.R;
import com.lanlelix.zcleaner.ReadyOptionActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceMgtAdapter extends RecyclerView.Adapter<DeviceMgtAdapter.ViewHolder> {
    int type;
    public final ArrayList<DeviceBean> getData() {
        return data;
    }

    /**
     * Replaces the list without notifying. The device instances and cached maps, keyed by ID,
     * carry over, so devices already registered keep their listeners.
     */
    public final void setData(ArrayList<DeviceBean> data, int type) {
        this.type = type;
        this.data = data;
    }

    public ArrayList<DeviceBean> data = new ArrayList<>();
    /**
     * Both maps are keyed by device ID and hold String.valueOf of the point value. They fill only
     * from listeners registered in onBindViewHolder, on the device instances kept in devices.
     */
    private HashMap<String,String> modeMap = new HashMap<>();
    private HashMap<String,String> workMap = new HashMap<>();
    /**
     * One device instance per device ID. onBindViewHolder checks it before registering, and
     * unRegisterDevListeners empties it.
     */
    private HashMap<String, ITuyaDevice> devices = new HashMap<>();
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDeviceName;
        private final TextView tvStatus;

        public ViewHolder(View view) {
            super(view);
            tvDeviceName = view.findViewById(R.id.tvDeviceName);
            tvStatus = view.findViewById(R.id.tvDeviceStatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_mgt_item,parent,false);
        ViewHolder vh = new ViewHolder(v);
        // The device is looked up by the holder's current adapter position at click time.
        vh.itemView.setOnClickListener(v1 -> {
            Intent intent = new Intent(v1.getContext(), ReadyOptionActivity.class);
            String deviceID = getData().get(vh.getAdapterPosition()).getDevId();
            intent.putExtra("deviceId",deviceID);
            // An extra is added only once a data point update has been seen. For example, an
            // update of {"1":true} gives the extra workState "true" and no modeStr.
            if(modeMap.get(deviceID)!=null){
                intent.putExtra("modeStr",modeMap.get(deviceID));
            }
            if(workMap.get(deviceID)!=null){
                intent.putExtra("workState",workMap.get(deviceID));
            }
            v1.getContext().startActivity(intent);

        });
        return vh;
    }

    @Override
    public void onBindViewHolder(DeviceMgtAdapter.ViewHolder holder, int position) {
        DeviceBean deviceBean = data.get(position);
        String deviceId = deviceBean.getDevId();
        // Data point updates only refresh the maps. Online and network changes trigger a full
        // rebind of every row.
        // One listener per device; a rebind of its row registers no other.
        if (!devices.containsKey(deviceId)) {
            ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceId);
            devices.put(deviceId, device);
            device.registerDevListener(new IDevListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    // dpStr is parsed as a JSON object whose keys are data point IDs. An update
                    // holding only "1" leaves the mode entry as it was.
                    Map dps = JSONObject.parseObject(dpStr, Map.class);
                    if(dps.containsKey("1")){
                        workMap.put(devId,String.valueOf(dps.get("1")));
                    }
                    if(dps.containsKey("2")){
                        modeMap.put(devId,String.valueOf(dps.get("2")));
                    }
                }

                @Override
                public void onRemoved(String devId) {

                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                    // A full rebind re-reads each bean's local online flag into the status text.
                    notifyDataSetChanged();
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                    notifyDataSetChanged();
                }

                @Override
                public void onDevInfoUpdate(String devId) {

                }
            });
        }
        holder.tvDeviceName.setText(deviceBean.name);
        Context context = holder.itemView.getContext();
        // The status label comes from the bean's local online flag.
        holder.tvStatus.setText(context.getString(deviceBean.getIsLocalOnline()? R.string.device_mgt_online:R.string.device_mgt_offline));
    }

    /** Releases the listeners of onBindViewHolder; the activity calls it when it is destroyed. */
    public void unRegisterDevListeners() {
        // Detaches each listener registered in onBindViewHolder.
        for (ITuyaDevice device : devices.values()) {
            device.unRegisterDevListener();
        }
        // Emptied so that a later bind registers afresh. The cached mode and work values are kept.
        devices.clear();
    }

    @Override
    public int getItemCount() {
        // Row count follows data.
        return data.size();
    }
}
