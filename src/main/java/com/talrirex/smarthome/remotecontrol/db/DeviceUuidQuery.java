/*
 * Collects the device_uuid of every bound device by querying BindDeviceProvider through the
 * application's content resolver. Entries come back in that provider's default _id order. The
 * result is an empty list when the cursor is null or the table has no rows.
 */
package com.talrirex.smarthome.remotecontrol.db;

import android.database.Cursor;

import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.remotecontrol.db.DbContract.BindDeviceContract;

import java.util.ArrayList;
import java.util.List;

public class DeviceUuidQuery {

	private static final String TAG = "a";

	public static List<String> getDeviceUuids() {
		List<String> mUuids = new ArrayList<String>();
		Cursor c =BaseApplication.getInstance().getContentResolver()
				.query(BindDeviceContract.contentUri, null, null, null, null);
		if (c != null) {
			// A null projection selects every mapped column, so device_uuid is among the cursor's
			// columns.
			int index = c
					.getColumnIndex("device_uuid");
			while (c.moveToNext()) {
				mUuids.add(c.getString(index));
			}
			// The cursor is closed once all rows have been read; it is only reached when the query
			// returned a cursor.
			c.close();
		}

		return mUuids;
	}
}
