/*
 * Turns a list of TagItem objects into Button rows that show each tag's text and selected state.
 * Views are recycled through a holder kept in the view tag, and getItem and getView both go
 * through getTagAt.
 */
package com.talrirex.smarthome.widget.taglayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talrirex.smarthome.R;

import java.util.List;

public class TagCloudAdapter extends BaseAdapter {

    private Context mContext;
    private List<TagItem> mTags;

    public TagCloudAdapter(Context context, List<TagItem> tags) {
        super();
        this.mContext = context;
        this.mTags = tags;
    }

    public TagItem getTagAt(int position) {
        return mTags.get(position);
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder tagViewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the layout's root are not
            // applied against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview, null);
            tagViewHolder = new TagViewHolder();
            tagViewHolder.tagButton = (Button) convertView.findViewById(R.id.tag_btn);
            convertView.setTag(tagViewHolder);
        } else {
            tagViewHolder = (TagViewHolder) convertView.getTag();
        }
        String tag = getTagAt(position).getText();
        tagViewHolder.tagButton.setText(tag);
        // The selected state is reapplied on every bind, so a recycled button never keeps the
        // previous tag's state.
        tagViewHolder.tagButton.setSelected(getTagAt(position).isSelected());
        return convertView;
    }

    static class TagViewHolder {
        Button tagButton;
    }

}
