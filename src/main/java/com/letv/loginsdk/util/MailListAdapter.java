/*
 * Shows an array of strings as a list, one TextView from the mail_item layout per row. Row views
 * are reused through a holder kept in each view's tag.
 */
package com.letv.loginsdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.letv.loginsdk.R;

public class MailListAdapter extends ArrayAdapter<String> {
	private Context context = null;
	public MailListAdapter(Context context, String[] objects) {
		super(context, R.layout.mail_item, objects);
		this.context = context;
	}

	/**
	 * Inflates and tags a row only when no recycled view is given. A recycled view gets its
	 * TextView back from the tag, and only the text is replaced.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so layout params from the root of mail_item are not
			// applied to the row.
			convertView = inflater.inflate(R.layout.mail_item, null);
			holder.emailText = (TextView) convertView
					.findViewById(R.id.email_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.emailText.setText(getItem(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView emailText = null;
	}

}
