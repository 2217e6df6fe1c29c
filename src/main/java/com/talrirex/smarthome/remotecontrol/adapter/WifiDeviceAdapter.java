/*
 * Lists the devices held by the DeviceManager singleton, one row per device, with its name. The
 * selected row gets a distinct icon and a blue name, and the others get grey. The constructor
 * captures the manager's current list reference and the index of its selected device. A later
 * setDevices with a new list, or a new selection, is not seen until setSelectedIndex is called or
 * a new adapter is built.
 */
package com.talrirex.smarthome.remotecontrol.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;

import java.util.List;

public class WifiDeviceAdapter extends BaseAdapter {
    private static final String TAG = "b";
    private Context context;
    private List<DeviceInfo> devices;
    private int selectedIndex;

    public WifiDeviceAdapter(Context context) {
        this.context = context;
        this.devices = DeviceManager.getInstance().getDevices();
        // Requires DeviceManager.setDevices to have been given a non-null list first. If no device
        // is selected, or the selected one is not in the list, indexOf gives -1 and no row is
        // highlighted.
        this.selectedIndex = devices.indexOf(DeviceManager.getInstance().getSelectedDevice());
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public DeviceInfo getDeviceAt(int position) {
        // No bounds check: the list's own get throws for an out-of-range position.
        return devices.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return getDeviceAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("rc_debug", "--- getView ---" + position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_single_choice, null);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.wifi_dev_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.wifi_dev_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name and colours are set on every call, because convertView may be recycled from
        // another row.
        viewHolder.name.setText(devices.get(position).deviceName);
        if (position == selectedIndex) {
            viewHolder.icon.setImageResource(R.drawable.pic_letv_p);
            // Resources.getColor(int, Theme) exists only from API 23, so older systems use the
            // one-argument form; a null theme is passed.
            if (Build.VERSION.SDK_INT < 23) {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.colorBlue));
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.colorBlue, null));
            }
        } else {
            viewHolder.icon.setImageResource(R.drawable.pic_letv_n);
            if (Build.VERSION.SDK_INT < 23) {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.colorGrey));
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.colorGrey, null));
            }
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
    }

}
