/*
 * RecyclerView adapter over a caller-owned list of BLEDeviceInfo. Each row inflates
 * item_ble_discover and shows the DeviceInfo's deviceName and mac. Clicks go to the OnItemClick
 * given through setOnItemClick, together with the row's current adapter position.
 */
package com.aliyun.iot.ilop.demo.page.device.adddevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

/**
 * 发现的设备列表：每行显示设备名和 MAC，点击交给 OnItemClick
 */
public class BLEDiscoverAdapter extends RecyclerView.Adapter<BLEDiscoverAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<BLEDeviceInfo> list;
    private OnItemClick onItemClick;

    public BLEDiscoverAdapter(Context context, ArrayList<BLEDeviceInfo> list) {
        this.context = context;
        // The list is kept by reference. When the caller changes it, the caller must notify the
        // adapter itself.
        this.list = list;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ble_discover, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BLEDeviceInfo info = list.get(position);
        holder.tvName.setText(info.getDeviceInfo().deviceName);
        holder.tvMac.setText(info.getDeviceInfo().mac);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set.
                if (onItemClick != null)
                    onItemClick.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvMac;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvMac = (TextView) itemView.findViewById(R.id.tvMac);
        }
    }

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }
}
