/*
 * List adapter for control types. Each item is a map from a label to a drawable resource id, shown
 * as an icon and text. The row whose position equals selectedId is drawn selected. setItems and
 * setSelectedId only store values, and nothing here refreshes the list, so the caller must trigger
 * a redraw.
 */
package com.talrirex.smarthome.remotecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrirex.smarthome.remotecontrol.R;

import java.util.List;
import java.util.Map;

public class ControlTypeAdapter extends BaseAdapter {
    private static final String TAG = "a";
    private Context context;
    private List<Map<String, Integer>> items;
    /**
     * Compared with getItemId, which is the row position. It starts at 0, so the first row shows
     * as selected until this is set.
     */
    private int selectedId;

    public ControlTypeAdapter(Context context, List<Map<String, Integer>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns null for a null or empty list, or for a position at or past the end, so getCount and
     * getView never need their own bounds check.
     */
    public Map<String, Integer> getItemAt(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<Map<String, Integer>> items) {
        this.items = items;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_controltype_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.control_type_iv);
            viewHolder.label = (TextView) convertView.findViewById(R.id.control_type_tv);
            convertView.setTag(viewHolder);
        }
        // The defaults below are replaced by the map's entry. With a one-entry map, the label
        // becomes its key and the icon its value. With several entries, the last key the iteration
        // yields wins.
        String label = context.getString(R.string.control_type_telcontrol);
        int icon = 0;
        Map<String, Integer> map = getItemAt(position);
        if (map != null) {
            for (String key : map.keySet()) {
                label = key;
                icon = map.get(key);
            }
            viewHolder.icon.setBackgroundResource(icon);
            viewHolder.label.setText(label);
        }
        // Both branches set the selected state explicitly, because a recycled view would otherwise
        // keep the highlight from the row it showed before.
        long checkedId = getItemId(position);
        if (selectedId == checkedId) {
            viewHolder.icon.setSelected(true);
            viewHolder.label.setSelected(true);
        } else {
            viewHolder.icon.setSelected(false);
            viewHolder.label.setSelected(false);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }

}
